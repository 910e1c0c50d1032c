/*
 * Takes the category the user typed, sends it as the body of an e-mail with a fixed subject
 * through an app chooser, and then closes the screen.
 */
package com.ixnonor.crafts.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import height.increase.home.exercise.R;

/** Settings' "request a category": the user names a category and sends the request by e-mail. */
public class SignupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        EditText categoryText = findViewById(R.id.categoryText);
        findViewById(R.id.sendCategoryButton).setOnClickListener(v -> {
            String category = categoryText.getText().toString().trim();
            // The text is trimmed first, so blank or whitespace-only input does nothing and the
            // screen stays open.
            if (category.isEmpty())
                return;
            // ACTION_SENDTO with a bare mailto: URI offers only e-mail apps, and no recipient is
            // set here.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.request_category_subject));
            intent.putExtra(Intent.EXTRA_TEXT, category);
            startActivity(Intent.createChooser(intent, getString(R.string.request_category)));
            finish();
        });
    }
}
