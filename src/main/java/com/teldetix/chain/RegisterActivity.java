/*
 * Switches between two registration forms, PerReg and ComReg, in the main_FL container and marks
 * the chosen option's icon. initView wires both option rows to onClick and fires per_RL's click so
 * PerReg is shown first. Each click builds a new fragment instance that replaces the current one.
 */
package com.teldetix.chain;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldetix.chain.fragment.ComReg;
import com.teldetix.chain.fragment.PerReg;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private TextView center_TV;
    private LinearLayout back_LL;
    private RelativeLayout per_RL, com_RL;
    private ImageView per_IMG, com_IMG;
    private Fragment fragment = null;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {
        center_TV = (TextView) getView(R.id.center_TV);
        center_TV.setText("注册");
        back_LL = (LinearLayout) getView(R.id.back_LL);
        back_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        per_RL = (RelativeLayout) getView(R.id.per_RL);
        per_RL.setOnClickListener(this);
        com_RL = (RelativeLayout) getView(R.id.com_RL);
        com_RL.setOnClickListener(this);

        per_IMG = (ImageView) getView(R.id.per_IMG);
        com_IMG = (ImageView) getView(R.id.com_IMG);

        // Triggers the same onClick path a user tap would, so the default form and icon are set up
        // by setContentFragment.
        per_RL.performClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.com_RL:
                setContentFragment(1);
                break;
            case R.id.per_RL:
                setContentFragment(0);
                break;
        }
    }

    private void setContentFragment(int i) {
        // Both icons are reset before one is marked, so for the values 0 and 1 used here exactly
        // one shows as chosen.
        per_IMG.setImageResource(R.drawable.unchoose_small);
        com_IMG.setImageResource(R.drawable.unchoose_small);
        if (i == 0) {
            per_IMG.setImageResource(R.drawable.choose_small_blue);
            fragment = new PerReg();
        } else if (i == 1) {
            com_IMG.setImageResource(R.drawable.choose_small_blue);
            fragment = new ComReg();
        }
        // commitAllowingStateLoss lets the replace go through even after the activity's state has
        // been saved; in that case the change can be lost when the state is restored.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_FL, fragment)
                .commitAllowingStateLoss();
    }
}
