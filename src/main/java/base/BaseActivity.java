package base;

import androidx.appcompat.app.AppCompatActivity;

// Common base of the app's plain screens (PrivacyAndTerms, PackListActivity, RecipeActivity, UserWeightActivity, StoriesActivity).
public class BaseActivity extends AppCompatActivity {
}
