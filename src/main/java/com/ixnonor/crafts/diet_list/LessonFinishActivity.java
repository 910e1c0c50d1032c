/*
 * Shows the title and plan name saved in shared prefs under currentVideoTitle and currentPlanName,
 * which are empty when unset. A button sends the user back to the main screen with
 * fromCourseSelect set.
 */
package com.ixnonor.crafts.diet_list;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixnonor.crafts.activity.MainActivity;

import height.increase.home.exercise.R;

/** Shown when the player page reports a lesson or workout completed: the finished lesson, and a way back to the courses. */
public class LessonFinishActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_finish);
        SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        ((TextView) findViewById(R.id.finishedLessonTitle)).setText(prefs.getString("currentVideoTitle", ""));
        ((TextView) findViewById(R.id.finishedPlanName)).setText(prefs.getString("currentPlanName", ""));
        Button backToCourse = findViewById(R.id.backToCourse);
        backToCourse.setOnClickListener(v -> {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("fromCourseSelect", true);
            // CLEAR_TOP removes the screens above an existing MainActivity in the task, so going
            // back from the main screen does not return here; finish also drops this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        });
    }
}
