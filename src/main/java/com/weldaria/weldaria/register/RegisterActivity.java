/*
 * Hosts the sign-in, sign-up and verification screens as fragments swapped inside one frame. An
 * optional FOCUS extra chooses the first screen, and the fragments call setRightFragment to move
 * between themselves.
 */
package com.weldaria.weldaria.register;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.weldaria.weldaria.R;

public class RegisterActivity extends AppCompatActivity {

    private String focus = null;
    private static final String TAG = "REGISTER";
    public static final String FOCUS = "FOCUS";

    private SignInFragment signInFragment;
    private VerifyFragment verifyFragment;

    private FrameLayout frameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        frameLayout = findViewById(R.id.registerFrameLayoutId);
        signInFragment = new SignInFragment();
        verifyFragment = new VerifyFragment();

        focus = getIntent().getStringExtra(FOCUS);
        // A recreated activity (after a rotation) gets back the fragment it showed.
        if (savedInstanceState != null) {
            return;
        }
        // Only the exact, case-sensitive value "Verification" opens verification; null or any
        // other value opens sign-in.
        if (focus != null && focus.equals("Verification")) {
            setRightFragment(verifyFragment);
        } else {
            setRightFragment(signInFragment);
        }
    }

    /**
     * Replaces whatever fragment the frame holds without adding to the back stack, so Back leaves
     * the activity rather than returning to the previous screen.
     */
    public void setRightFragment(Fragment fragment){
        FragmentTransaction fragmentTransaction =
                getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter_right, R.anim.exit_right);
        fragmentTransaction.replace(R.id.registerFrameLayoutId, fragment);
        fragmentTransaction.commit();
    }

}
