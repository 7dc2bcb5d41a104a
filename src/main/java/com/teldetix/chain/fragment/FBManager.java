/*
 * Shows five publishing buttons, each of which opens a screen only when a user id is stored and
 * sends the user to login otherwise. Three buttons open FBMakeXQActivity with a different type
 * value ("1", "3", "4"). The other two open the maintenance and product publishing screens.
 */
package com.teldetix.chain.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.teldetix.chain.FBHXProductActivity;
import com.teldetix.chain.FBMaintenanceXQActivity;
import com.teldetix.chain.FBMakeXQActivity;
import com.teldetix.chain.LoginActivity;
import com.teldetix.chain.R;
import com.teldetix.chain.util.ShareUtils;

public class FBManager extends BaseFragment implements View.OnClickListener{

    private Button fb1_BT;
    private Button fb2_BT;
    private Button fb3_BT;
    private Button fb4_BT;
    private Button fb5_BT;
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_fbmanger;
    }

    @Override
    protected void initView(View view) {

        fb1_BT = (Button) getView(R.id.fb1_BT);
        fb1_BT.setOnClickListener(this);

        fb2_BT = (Button) getView(R.id.fb2_BT);
        fb2_BT.setOnClickListener(this);

        fb3_BT = (Button) getView(R.id.fb3_BT);
        fb3_BT.setOnClickListener(this);

        fb4_BT = (Button) getView(R.id.fb4_BT);
        fb4_BT.setOnClickListener(this);

        fb5_BT = (Button) getView(R.id.fb5_BT);
        fb5_BT.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The login check runs before the switch, so no button opens its screen while the stored
        // user id is empty.
        if (ShareUtils.getUserId(context).equals("")) {
            startActivity(new Intent(context, LoginActivity.class));
        } else {
            Intent intent;
            switch (v.getId()){
                case R.id.fb1_BT:

                    intent = new Intent(context, FBMakeXQActivity.class);
                    // The type is passed as a string extra; fb2_BT and fb3_BT reuse this activity
                    // with only this value changed.
                    intent.putExtra("type", "1");
                    startActivity(intent);

                    break;
                case R.id.fb2_BT:
                    intent = new Intent(context, FBMakeXQActivity.class);
                    intent.putExtra("type", "3");
                    startActivity(intent);
                    break;
                case R.id.fb3_BT:
                    intent = new Intent(context, FBMakeXQActivity.class);
                    intent.putExtra("type", "4");
                    startActivity(intent);
                    break;
                case R.id.fb4_BT:
                    // This screen gets no type extra.
                    intent = new Intent(context, FBMaintenanceXQActivity.class);
                    startActivity(intent);
                    break;
                case R.id.fb5_BT:
                    startActivity(new Intent(context,FBHXProductActivity.class));
                    break;
            }

        }
    }
}
