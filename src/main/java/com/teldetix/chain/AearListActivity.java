/*
 * Shows a pick list for one level of the region hierarchy and returns the chosen AllCity.CityCode
 * in the "data" extra. The "type" extra selects the level: "1" provinces, "2" cities of the
 * province whose adcode is in "code", "3" districts of the city with that code. initView sets the
 * titles and starts a ThreadTask; queryFile reads the area.js asset and parses it into AllCity on
 * the background thread, then fills the list on the main thread.
 */
package com.teldetix.chain;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldetix.chain.adapter.AearAdapter;
import com.teldetix.chain.adapter.BaseRecyclerAdapter;
import com.teldetix.chain.network.RequestCallBack;
import com.teldetix.chain.network.ThreadTask;
import com.teldetix.chain.response.AllCity;
import com.teldetix.chain.util.LoadingDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class AearListActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout back_LL;
    private TextView tip_TV;
    private TextView center_TV;
    private RecyclerView recyclerView_RV;
    private AearAdapter adapter;
    private List<AllCity.CityCode> list;
    private LoadingDialog loading;
    /**
     * type, name and code come from the intent; name marks the currently chosen entry in the
     * adapter.
     */
    private String type;
    private String name;
    private String code;
    public String result;
    public AllCity allCity;
    ThreadTask task;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_aearlist;
    }

    @Override
    protected void initView() {
        back_LL = (LinearLayout) getView(R.id.back_LL);
        back_LL.setOnClickListener(this);
        center_TV = (TextView) findViewById(R.id.center_TV);
        loading = new LoadingDialog(this, R.style.loading);
        type = getIntent().getStringExtra("type");
        name = getIntent().getStringExtra("name");
        code = getIntent().getStringExtra("code");
        tip_TV = (TextView) getView(R.id.tip_TV);
        if (type.equals("1")) {
            tip_TV.setText("请选择省份");
            center_TV.setText("选择省份");
        } else if (type.equals("2")) {
            tip_TV.setText("请选择城市");
            center_TV.setText("选择城市");
        } else if (type.equals("3")) {
            tip_TV.setText("请选择区域");
            center_TV.setText("选择区域");
        }
        list = new ArrayList<>();
        // Districts get a leading "全部" entry with an empty adcode; AddAddrActivity then saves the
        // city code instead.
        if (type.equals("3")) {
            AllCity.CityCode cityCode=(new AllCity()).new CityCode();
            cityCode.name="全部";
            cityCode.adcode="";
            list.add(cityCode);
        }
        recyclerView_RV = (RecyclerView) getView(R.id.recyclerView_RV);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView_RV.setLayoutManager(linearLayoutManager);
        adapter = new AearAdapter(this, list, R.layout.item_demandclass);

        if (name != null) {
            adapter.setName(name);
        }

        recyclerView_RV.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                // Marks the tapped name as selected and redraws before returning it; the CityCode
                // travels as an intent extra and is read back with getExtras.
                AllCity.CityCode data = list.get(position);
                adapter.setName(data.name);
                adapter.notifyDataSetChanged();
                Intent i = new Intent();
                i.putExtra("data", data);
                setResult(RESULT_OK, i);
                finish();
            }
        });
        loading.show();
        task=new ThreadTask(queryFile);
        task.execute();
    }

    RequestCallBack queryFile=new RequestCallBack() {
        @Override
        public Object callInThread(Object... params) {
            AllCity allCity=new AllCity();
            try {
                result=getFromAssets("area.js");
                if(result!=null) {
                    allCity.fromString(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return allCity;
        }

        @Override
        public void callInMain(Object obj) {
            loading.cancel();
            allCity=(AllCity) obj;
            if(type.equals("1")) {
                list.addAll(allCity.ps);
            }else if(type.equals("2")){
                list.addAll(allCity.pcs.get(code));
            }else if(type.equals("3")){
                list.addAll(allCity.cds.get(code));
            }
            adapter.notifyDataSetChanged();
        }
    };


    /**
     * Reads an asset as text, joining lines with no separator. If opening or reading fails, the
     * error is printed and whatever was read so far, possibly "", is returned.
     */
    public String getFromAssets(String fileName)
    {
        String Result="";
        try {
            InputStreamReader inputReader = new InputStreamReader( getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line="";

            while((line = bufReader.readLine()) != null)
                Result += line;
            bufReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the background read started in initView when the screen is destroyed.
        task.cancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_LL:
                onBackPressed();
                break;
        }
    }
}
