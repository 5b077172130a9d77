/*
 * Stand-in for the SwipeBackLayout library's SwipeBackActivity, which no registry serves: a plain
 * androidx AppCompatActivity without the swipe-to-close gesture.
 */
package me.imid.swipebacklayout.lib.app;

import androidx.appcompat.app.AppCompatActivity;

public class SwipeBackActivity extends AppCompatActivity {
}
