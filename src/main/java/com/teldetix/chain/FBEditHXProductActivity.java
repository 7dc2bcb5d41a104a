/*
 * Loads one published second-hand product, lets the user change its text, category, area and
 * images, and posts the whole form back. initView wires the views and dialogs, then load() fills
 * the form and seeds pcode, ccode, area and secondBean, so check() can pass without any new picks.
 * The area, category and picture pickers all go through startActivityForResult, and
 * onActivityResult writes each result back into that shared state. Pictures pass through
 * addPicture() and upload(), which append the returned URLs to imgs. Save runs check() and then
 * update(), which closes the screen on success.
 */
package com.teldetix.chain;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.teldetix.chain.adapter.BaseRecyclerAdapter;
import com.teldetix.chain.adapter.ImageXQAdapter;
import com.teldetix.chain.network.OkHttpClientManager;
import com.teldetix.chain.network.Res;
import com.teldetix.chain.response.AllCity;
import com.teldetix.chain.response.EditHXProduct;
import com.teldetix.chain.response.ShopClass;
import com.teldetix.chain.response.Upload;
import com.teldetix.chain.util.ImagesUtil;
import com.teldetix.chain.util.LoadingDialog;
import com.teldetix.chain.util.MessageDialog;
import com.teldetix.chain.util.MsgUtil;
import com.teldetix.chain.util.SDUtil;
import com.teldetix.chain.util.SelectImgDialog;
import com.teldetix.chain.util.ShareUtils;
import com.teldetix.chain.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Edits a published second-hand product (extra "id"); the form is FBHXProductActivity's. Every
 * image is kept as a URL: a new picture is uploaded as soon as it is taken or picked, and a long
 * press removes one. Saving sends all URLs as imgArray.
 */
public class FBEditHXProductActivity extends BaseActivity implements View.OnClickListener {
    private TextView secondClass_TV, p_TV, c_TV, d_TV;
    private EditText title_ET, content_ET, price_ET, costPrice_ET;
    private LoadingDialog loading;
    private SelectImgDialog selectImgDialog;
    private MessageDialog deletMessage;
    private ImageXQAdapter adapter;
    /**
     * The adapter shows this same list, so load(), upload() and the delete dialog change it in
     * place and then call notifyDataSetChanged. The limit of ten is checked only before a new pick
     * starts.
     */
    private List<String> imgs = new ArrayList<>();     //图片地址
    /**
     * Index of the image whose long press opened the delete dialog; the dialog's yes button
     * removes this index. It is -1 until the first long press.
     */
    private int positon_delete = -1;
    /**
     * Taken from the "id" extra in initView and sent with both load() and update().
     */
    private String id;
    private ShopClass.Data secondBean;                 //分类
    /**
     * Filled by load() from the record's area and replaced by the area pickers; ccode is set to
     * null again when a new province is picked.
     */
    private AllCity.CityCode pcode, ccode;             //省份，城市
    private String area;                               //提交的区域编码，未选完时为null
    private String currentName;                        //本界面图片目录名
    /**
     * Empty until the first take-photo or choose-photo tap, which is what onDestroy checks before
     * removing the picture folder. Each tap sets a new path, and results 200 and 201 read that
     * path back.
     */
    private String fileName = "";                      //当前拍摄或选择的图片

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fbedithxproduct;
    }

    @Override
    protected void initView() {
        TextView center_TV = getView(R.id.center_TV);
        center_TV.setText("编辑产品");
        loading = new LoadingDialog(this, R.style.loading);
        title_ET = getView(R.id.title_ET);
        content_ET = getView(R.id.content_ET);
        price_ET = getView(R.id.price_ET);
        costPrice_ET = getView(R.id.costPrice_ET);
        secondClass_TV = getView(R.id.secondClass_TV);
        p_TV = getView(R.id.p_TV);
        c_TV = getView(R.id.c_TV);
        d_TV = getView(R.id.d_TV);
        // Back, category, the three area fields, the image picker and save all go to onClick
        // below.
        for (int viewId : new int[]{R.id.back_LL, R.id.secondClass_TV, R.id.p_TV, R.id.c_TV, R.id.d_TV, R.id.sel_TV, R.id.fb_TV}) {
            getView(viewId).setOnClickListener(this);
        }

        RecyclerView image_RV = getView(R.id.image_RV);
        image_RV.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter is given imgs itself, so the image strip shows whatever that list holds
        // after the next notifyDataSetChanged.
        adapter = new ImageXQAdapter(this, imgs, R.layout.item_imageud);
        image_RV.setAdapter(adapter);
        adapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView parent, View view, int position) {
                // The position is kept in a field because the dialog's yes button acts later, in a
                // separate callback.
                positon_delete = position;
                deletMessage.show();
                return true;
            }
        });
        // Built after the long-press listener above, which is fine because that listener only
        // reads deletMessage when a press happens, long after initView has returned.
        deletMessage = new MessageDialog(this, R.style.selectDialog, true);
        deletMessage.setMessage("是否删除该图片");
        deletMessage.setYesLister(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deletMessage.cancel();
                // This is the int overload of List.remove, so the entry at that index is removed.
                // For example, pressing the second image stores 1, and yes removes imgs.get(1).
                imgs.remove(positon_delete);
                adapter.notifyDataSetChanged();
            }
        });

        // New pictures go into a folder named after this screen's start time; onDestroy removes it.
        currentName = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)).toString();
        selectImgDialog = new SelectImgDialog(this, R.style.selectDialog);
        selectImgDialog.setTakephotoListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImgDialog.cancel();
                // A new path inside the currentName folder is chosen on every tap. The camera
                // writes its full-size picture there, and result 201 then compresses and uploads
                // that same file.
                fileName = ImagesUtil.getPhotopath(".png", currentName);
                // 拍照后原图保存在fileName
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileName)));
                startActivityForResult(intent, 201);
            }
        });
        selectImgDialog.setChoosephotoListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImgDialog.cancel();
                // The gallery does not write to fileName; result 200 copies the chosen picture
                // there before it is uploaded.
                fileName = ImagesUtil.getPhotopath(".png", currentName);
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 200);
            }
        });

        id = getIntent().getStringExtra("id");
        // The dialog stays up until load() answers; fail() or onResponse clears both isloading and
        // the dialog.
        isloading = true;
        loading.show();
        load();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // fileName is still empty unless a picture action was started, and in that case no folder
        // was created, so nothing is deleted.
        if (!fileName.equals("")) {
            ImagesUtil.deleteDir(new File(SDUtil.getSDPath() + currentName));
        }
    }

    /**
     * Shared onError of the requests: toast, and the login screen when the login has expired.
     */
    private void fail(Res res) {
        isloading = false;
        loading.cancel();
        MsgUtil.showToast(this, res.msg);
        // On sc "4011" the login screen is opened on top; this screen is not finished.
        if (res.sc.equals("4011")) {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    private void load() {
        Map<String, String> param = new HashMap<>();
        param.put("id", id);
        param.put("userId", ShareUtils.getUserId(this));
        param.put("token", ShareUtils.getToken(this));
        OkHttpClientManager.getInstance().postAsyn("/api/second/product/edit_info", new OkHttpClientManager.ResultCallback<EditHXProduct>() {
            @Override
            public void onError(Res res) {
                fail(res);
            }

            @Override
            public void onResponse(EditHXProduct response) {
                isloading = false;
                loading.cancel();
                // Any sc other than "200" leaves the form empty and only shows the server's
                // message.
                if (!response.sc.equals("200")) {
                    MsgUtil.showToast(FBEditHXProductActivity.this, response.msg);
                    return;
                }
                EditHXProduct.Data data = response.data;
                title_ET.setText(data.title);
                content_ET.setText(data.content);
                price_ET.setText(data.price);
                costPrice_ET.setText(data.costPrice);
                // ShopClass.Data and AllCity.CityCode are inner classes, so an enclosing instance
                // has to be created just to build each of them.
                secondBean = new ShopClass().new Data();
                secondBean.id = data.secondClass;
                secondBean.name = data.secondClassName;
                secondClass_TV.setText(data.secondClassName);
                // provcode and citycode are the province and city adcodes, so the city or district
                // can be picked again without picking the province first.
                EditHXProduct.Area a = data.area;
                pcode = new AllCity().new CityCode();
                pcode.adcode = a.provcode;
                pcode.name = a.provname;
                ccode = new AllCity().new CityCode();
                ccode.adcode = a.citycode;
                ccode.name = a.cityname;
                // area is the code that update() submits, so saving without touching the area
                // fields sends the loaded value back unchanged.
                area = a.adcode;
                p_TV.setText(a.provname);
                c_TV.setText(a.cityname);
                // A city-wide area was published with district "全部".
                d_TV.setText(a.adcode.equals(a.citycode) ? "全部" : a.name);
                // load() is called only from initView, so this addAll runs at most once and cannot
                // duplicate images.
                imgs.addAll(data.imgArray);
                adapter.notifyDataSetChanged();
            }
        }, tag, param);
    }

    private void upload(File file) {
        // upload() shows the dialog itself, since addPicture() calls it without doing so.
        isloading = true;
        loading.show();
        try {
            OkHttpClientManager.getInstance().postAsyn("/api/upload", new OkHttpClientManager.ResultCallback<Upload>() {
                @Override
                public void onError(Res res) {
                    fail(res);
                }

                @Override
                public void onResponse(Upload response) {
                    isloading = false;
                    loading.cancel();
                    if (!response.sc.equals("200")) {
                        MsgUtil.showToast(FBEditHXProductActivity.this, response.msg);
                    } else {
                        // The returned strings are appended, so a new picture appears at the end
                        // of the strip.
                        imgs.addAll(response.data);
                        adapter.notifyDataSetChanged();
                    }
                }
            }, new File[]{file}, new String[]{"file"}, tag);
        } catch (IOException e) {
            // When postAsyn throws IOException, onError is not reached, so the dialog is closed
            // here and a file-error toast is shown.
            e.printStackTrace();
            isloading = false;
            loading.cancel();
            MsgUtil.showToast(this, "文件错误");
        }
    }

    private void update() {
        Map<String, String> param = new HashMap<>();
        param.put("id", id);
        param.put("title", title_ET.getText().toString().trim());
        param.put("content", content_ET.getText().toString().trim());
        // secondBean is non-null here because update() is only called after check() has passed.
        param.put("secondClass", secondBean.id);
        // All images travel as one JSON array string; for example, two URLs u1 and u2 are sent as
        // ["u1","u2"].
        param.put("imgArray", new Gson().toJson(imgs));
        param.put("price", price_ET.getText().toString().trim());
        param.put("costPrice", costPrice_ET.getText().toString().trim());
        // check() has ensured area is not null: it is either the loaded code or a freshly picked
        // district.
        param.put("area", area);
        param.put("userId", ShareUtils.getUserId(this));
        param.put("token", ShareUtils.getToken(this));
        OkHttpClientManager.getInstance().postAsyn("/api/second/product/update", new OkHttpClientManager.ResultCallback<Res>() {
            @Override
            public void onError(Res res) {
                fail(res);
            }

            @Override
            public void onResponse(Res response) {
                isloading = false;
                loading.cancel();
                if (!response.sc.equals("200")) {
                    MsgUtil.showToast(FBEditHXProductActivity.this, response.msg);
                } else {
                    MsgUtil.showToast(FBEditHXProductActivity.this, "保存成功！");
                    // The screen closes only after the server confirms the save; on a failure the
                    // form stays open for another try.
                    finish();
                }
            }
        }, tag, param);
    }

    /**
     * Opens the area list: type "1" provinces, "2" cities of code, "3" districts of code.
     */
    private void pickArea(String type, String code, int requestCode) {
        Intent i = new Intent(this, AearListActivity.class);
        i.putExtra("type", type);
        i.putExtra("code", code);
        startActivityForResult(i, requestCode);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_LL:
                onBackPressed();
                break;
            case R.id.p_TV:
                // Provinces have no parent, so no code is passed.
                pickArea("1", null, 1);
                break;
            case R.id.c_TV:
                // pcode is set by a successful load() or by request 1 and is never cleared, so
                // this toast appears only when neither of those has happened.
                if (pcode == null) {
                    MsgUtil.showToast(this, "请先选择省份");
                } else {
                    pickArea("2", pcode.adcode, 2);
                }
                break;
            case R.id.d_TV:
                // A new province clears ccode, so the district can only be picked after a city has
                // been picked again.
                if (ccode == null) {
                    MsgUtil.showToast(this, "请先选择城市");
                } else {
                    pickArea("3", ccode.adcode, 3);
                }
                break;
            case R.id.secondClass_TV: //分类
                Intent fl = new Intent(this, SecondClassActivity.class);
                // The current category goes along, and result 5 brings back the one that was
                // picked.
                fl.putExtra("secondBean", secondBean);
                startActivityForResult(fl, 5);
                break;
            case R.id.sel_TV:    //选择图片
                // For example, with ten URLs already in imgs, the picker dialog is not opened.
                if (imgs.size() >= 10) {
                    MsgUtil.showToast(this, "最多上传10张！");
                } else if (SDUtil.isHasSdcard()) {
                    selectImgDialog.show();
                } else {
                    MsgUtil.showToast(this, "请插入内存卡");
                }
                break;
            case R.id.fb_TV:    //保存
                if (check()) {
                    // update() does not show the dialog itself, so the wait state is set here
                    // before the request goes out.
                    isloading = true;
                    loading.show();
                    update();
                }
                break;
        }
    }

    /**
     * Checks run in this order and only the first failure is shown; costPrice is never checked and
     * may be sent empty.
     */
    private boolean check() {
        boolean isOk = false;
        if (StringUtil.isEmpty(title_ET)) {
            MsgUtil.showToast(this, "标题不能为空");
        } else if (StringUtil.isEmpty(content_ET)) {
            MsgUtil.showToast(this, "内容不能为空");
        } else if (StringUtil.isEmpty(price_ET)) {
            MsgUtil.showToast(this, "价格不能为空");
        } else if (secondBean == null) {
            MsgUtil.showToast(this, "请选择分类");
        } else if (area == null) {
            MsgUtil.showToast(this, "请选择区域");
        } else if (imgs.isEmpty()) {
            MsgUtil.showToast(this, "请选择图片");
        } else {
            isOk = true;
        }
        return isOk;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker changes nothing. For 200 and 201, fileName stays set, so onDestroy
        // still removes the folder.
        if (resultCode != RESULT_OK) {
            return;
        }
        // A new province clears city and district, and a new city clears district.
        switch (requestCode) {
            case 1:
                pcode = (AllCity.CityCode) data.getSerializableExtra("data");
                p_TV.setText(pcode.name);
                ccode = null;
                c_TV.setText("选择城市");
                // area is set to null so check() refuses to save until a district has been picked
                // under the new province.
                area = null;
                d_TV.setText("选择区域");
                break;
            case 2:
                ccode = (AllCity.CityCode) data.getSerializableExtra("data");
                c_TV.setText(ccode.name);
                area = null;
                d_TV.setText("选择区域");
                break;
            case 3:
                // "全部" means the whole city, so the city's adcode is sent.
                AllCity.CityCode dcode = (AllCity.CityCode) data.getSerializableExtra("data");
                d_TV.setText(dcode.name);
                // ccode is non-null here because request 3 is only started after the ccode check
                // in onClick.
                area = dcode.name.equals("全部") ? ccode.adcode : dcode.adcode;
                break;
            case 5:
                secondBean = (ShopClass.Data) data.getSerializableExtra("secondBean");
                secondClass_TV.setText(secondBean.name);
                break;
            case 200:   //从相册获取图片，复制到fileName
                try {
                    // The gallery Uri is turned into a file and copied to fileName, then handled
                    // like a camera picture. If the lookup or the copy fails, the error is only
                    // logged and nothing is uploaded.
                    ImagesUtil.copyFile(ImagesUtil.getFileFromMediaUri(this, data.getData()), fileName);
                    addPicture();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 201:   //拍摄照片
                // The camera has already written the picture to fileName through EXTRA_OUTPUT.
                addPicture();
                break;
        }
    }

    /**
     * Compresses the picture at fileName in place (kept as is if that fails) and uploads it.
     */
    private void addPicture() {
        try {
            // The same path is used as source and target, so the compressed picture replaces the
            // original file that upload() then sends.
            ImagesUtil.compressImage(fileName, fileName, 300);
        } catch (IOException e) {
            e.printStackTrace();
        }
        upload(new File(fileName));
    }
}
