/*
 * Shows the screen reached after a payment and lets the user open the matching order. initView
 * reads the order id, status and type from the launching Intent. The query button forwards id and
 * status to one of two order-detail screens, chosen by type. The back control calls onBackPressed.
 */
package com.teldetix.chain;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PaySucessActivity extends BaseActivity {

    private LinearLayout back_LL;
    private TextView center_TV;

    private TextView query_TV;

    private String id, status, type;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_paysucess;
    }

    @Override
    protected void initView() {

        center_TV = (TextView) getView(R.id.center_TV);
        center_TV.setText("支付方式");
        back_LL = (LinearLayout) getView(R.id.back_LL);
        back_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The extras are read once here. The query listener uses the stored copies, so later
        // changes to the Intent are not seen.
        id = getIntent().getStringExtra("id");
        status = getIntent().getStringExtra("status");
        type = getIntent().getStringExtra("type");

        query_TV = (TextView) getView(R.id.query_TV);
        query_TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i;
                // The launching Intent must carry a "type" extra. "1" opens DetailOrderActivity,
                // and any other value, such as "2", opens DetailOrder2Activity.
                if (type.equals("1")) {
                    i = new Intent(PaySucessActivity.this, DetailOrderActivity.class);
                } else {
                    i = new Intent(PaySucessActivity.this, DetailOrder2Activity.class);
                }

                i.putExtra("id", id);
                i.putExtra("status", status);
                startActivity(i);
            }
        });
    }
}
