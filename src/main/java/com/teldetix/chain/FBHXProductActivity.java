/*
 * Collects a product listing (title, content, price, cost price, category, province/city/district
 * and up to ten photos) and posts it to the server in two steps. Photos taken with the camera or
 * picked from the gallery become files under a per-session name, are kept in currentList and are
 * shown in a horizontal RecyclerView. The upload button sends all files to /api/upload and stores
 * the reply as JSON in demandFile. Publishing then sends that JSON together with the form fields.
 * Any change to the photo list resets demandFile, so check() blocks publishing until the current
 * set is uploaded again, and picker screens report back through onActivityResult by request code.
 */
package com.teldetix.chain;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.teldetix.chain.adapter.BaseRecyclerAdapter;
import com.teldetix.chain.adapter.ImageUDAdapter;
import com.teldetix.chain.network.OkHttpClientManager;
import com.teldetix.chain.network.Res;
import com.teldetix.chain.response.AllCity;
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
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FBHXProductActivity extends BaseActivity implements View.OnClickListener {
    private TextView center_TV, sel_TV, upload_TV, fb_TV, secondClass_TV, p_TV, c_TV, d_TV;
    private LinearLayout back_LL;
    private EditText title_ET, content_ET, price_ET, costPrice_ET;
    /**
     * Category from the picker screen; initView gives it an empty name and id, and check() treats
     * an empty id as no category chosen.
     */
    ShopClass.Data secondBean;      //分类
    /**
     * Chosen province, city and district; picking a higher level clears the lower ones in
     * onActivityResult, and the city and district pickers will not open until the level above is
     * set.
     */
    public AllCity.CityCode pcode, ccode, dcode;                        //省份，城市，区域

    /**
     * JSON of the upload reply; null or empty means the current photos have not been uploaded,
     * which check() rejects.
     */
    private String demandFile = "";    //需求图片
    public SelectImgDialog selectImgDialog;
    public LoadingDialog loading;
    private Uri imageUri;                        //图片地址
    /**
     * Target path for the next captured or picked image, set before the camera or gallery intent
     * starts and read again when its result arrives.
     */
    private String fileName = "";                    //图片名称
    /**
     * Timestamp string passed to ImagesUtil.getPhotopath and reused in onDestroy to build the
     * directory that is deleted.
     */
    private String currentName = "";                    //当前图片集的名字
    private RecyclerView image_RV;
    private LinearLayoutManager linearLayoutManager;
    private ImageUDAdapter adapter;
    /**
     * The adapter is built over this same list object, so adding or removing here and then calling
     * notifyDataSetChanged updates the strip.
     */
    private List<File> currentList;
    private MessageDialog deletMessage, messageDialog;
    /**
     * Index picked by long press, read by the delete dialog's confirm handler and reset to -1
     * after the removal.
     */
    private int positon_delete = -1;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fbhxproduct;
    }

    @Override
    protected void initView() {
        center_TV = (TextView) getView(R.id.center_TV);
        center_TV.setText("发布产品");
        back_LL = (LinearLayout) getView(R.id.back_LL);
        back_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        loading = new LoadingDialog(this, R.style.loading);
        title_ET = (EditText) getView(R.id.title_ET);
        content_ET = (EditText) getView(R.id.content_ET);
        price_ET = (EditText) getView(R.id.price_ET);
        costPrice_ET = (EditText) getView(R.id.costPrice_ET);
        // Data is an inner class of ShopClass, so an outer ShopClass instance is needed to create
        // it.
        secondBean = new ShopClass().new Data();
        secondBean.name = "";
        secondBean.id = "";
        DateFormat dateFormat = new DateFormat();
        // The pattern uses hh, a 12-hour clock, down to the second.
        currentName = dateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)).toString();
        currentList = new ArrayList<>();
        image_RV = (RecyclerView) getView(R.id.image_RV);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        image_RV.setLayoutManager(linearLayoutManager);
        adapter = new ImageUDAdapter(this, currentList, R.layout.item_imageud);
        image_RV.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                // Tapping any thumbnail opens the full-screen viewer with the path of every photo
                // in the list, marked with type "path", not only the tapped one.
                Intent i = new Intent(FBHXProductActivity.this, FullScreenImgsActivity.class);
                i.putExtra("type", "path");
                ArrayList<String> pathlist = new ArrayList<String>();
                for (File file : currentList) {
                    pathlist.add(file.getAbsolutePath());
                }
                i.putStringArrayListExtra("list", pathlist);
                startActivity(i);
            }
        });
        adapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView parent, View view, int position) {
                // The index is stored because deletion happens later, when the dialog is
                // confirmed.
                positon_delete = position;
                deletMessage.show();
                return false;
            }
        });
        deletMessage = new MessageDialog(this, R.style.selectDialog, true);
        deletMessage.setMessage("是否删除该图片");
        deletMessage.setYesLister(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deletMessage.cancel();
                // The file is removed from storage before its entry leaves the list, so the
                // session directory does not keep it.
                File f = currentList.get(positon_delete);
                if (f != null && f.exists()) {
                    f.delete();
                }
                // The uploaded set no longer matches the list, so the user must upload again
                // before check() passes.
                demandFile = null;
                currentList.remove(positon_delete);
                adapter.notifyDataSetChanged();
                positon_delete = -1;
            }
        });
        messageDialog = new MessageDialog(this, R.style.selectDialog, true);
        messageDialog.setMessage("恭喜你，发布成功！");
        messageDialog.setYesLister(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageDialog.cancel();
                // After the success dialog is confirmed, opens the product manager screen with
                // progress "1".
                Intent i = new Intent(FBHXProductActivity.this, FBProductMangerActivity.class);
                i.putExtra("progress", "1");
                startActivity(i);
            }
        });
        secondClass_TV = (TextView) getView(R.id.secondClass_TV);
        secondClass_TV.setOnClickListener(this);
        sel_TV = (TextView) getView(R.id.sel_TV);
        sel_TV.setOnClickListener(this);
        upload_TV = (TextView) getView(R.id.upload_TV);
        upload_TV.setOnClickListener(this);
        fb_TV = (TextView) getView(R.id.fb_TV);
        fb_TV.setOnClickListener(this);
        p_TV = (TextView) getView(R.id.p_TV);
        p_TV.setOnClickListener(this);
        c_TV = (TextView) getView(R.id.c_TV);
        c_TV.setOnClickListener(this);
        d_TV = (TextView) getView(R.id.d_TV);
        d_TV.setOnClickListener(this);
        selectImgDialog = new SelectImgDialog(this, R.style.selectDialog);
        selectImgDialog.setTakephotoListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImgDialog.cancel();
                // The ten-photo limit is checked before a new target file is named.
                if (currentList.size() < 10) {
                    fileName = ImagesUtil.getPhotopath(".png", currentName);
                    MsgUtil.showLog("filaname===" + fileName);
                    // 跳转到拍照界面
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    File out = new File(fileName);
                    Uri uri = Uri.fromFile(out);
                    // 获取拍照后未压缩的原图片，并保存在uri路径中
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    // Request code 201 routes the result to the camera branch of onActivityResult,
                    // which reads the photo from fileName because EXTRA_OUTPUT told the camera to
                    // write there.
                    startActivityForResult(intent, 201);
                } else {
                    MsgUtil.showToast(FBHXProductActivity.this, "最多上传10张！");
                }
            }
        });
        selectImgDialog.setChoosephotoListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImgDialog.cancel();
                if (currentList.size() < 10) {
                    // The target file is named now; onActivityResult copies the picked image into
                    // it under request code 200.
                    fileName = ImagesUtil.getPhotopath(".png", currentName);
                    pickImageFromAlbum();
                } else {
                    MsgUtil.showToast(FBHXProductActivity.this, "最多上传10张！");
                }
            }
        });
    }

    /**
     * 从照片选择一张照片展示出来
     */
    public void pickImageFromAlbum() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 200);
    }

    /**
     * 删除图片
     */
    public static void delteImageUri(Context context, Uri uri) {
        // Removes the media entry at uri through the context's ContentResolver, with no selection
        // arguments.
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(uri, null, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On exit, the session directory built from the SD path plus currentName is deleted, but
        // only when the list still holds photos.
        if (currentList.size() > 0) {
            File file = new File(SDUtil.getSDPath() + currentName);
            ImagesUtil.deleteDir(file);
        }
    }

    private void upload() {
        // The list is copied into an array because postAsyn takes the files as an array.
        File[] files = new File[currentList.size()];
        currentList.toArray(files);
        try {
            // All files go in one request under the part name "file"; both callbacks clear
            // isloading and close the loading dialog opened by onClick.
            OkHttpClientManager.getInstance().postAsyn("/api/upload", new OkHttpClientManager.ResultCallback<Upload>() {
                @Override
                public void onError(Res res) {
                    isloading = false;
                    loading.cancel();
                    MsgUtil.showToast(FBHXProductActivity.this, res.msg);
                    // Server code "4011" sends the user to the login screen after the error toast.
                    if (res.sc.equals("4011"))
                        startActivity(new Intent(FBHXProductActivity.this, LoginActivity.class));
                }

                @Override
                public void onResponse(Upload response) {
                    isloading = false;
                    loading.cancel();
                    if (!response.sc.equals("200")) {
                        MsgUtil.showToast(FBHXProductActivity.this, response.msg);
                    } else {
                        // The reply data is serialized back to a JSON string so publish can send
                        // it as the imgArray field.
                        demandFile = new Gson().toJson(response.data);
                        MsgUtil.showLog("json===========" + demandFile);
                        MsgUtil.showToast(FBHXProductActivity.this, "上传成功！");
                    }
                }
            }, files, new String[]{"file"}, tag);
        } catch (IOException e) {
            // An IOException from postAsyn resets the loading state the same way onError does.
            e.printStackTrace();
            isloading = false;
            loading.cancel();
            MsgUtil.showToast(FBHXProductActivity.this, "文件错误");
        }
    }

    public void publish() {
        // IdentityHashMap compares keys by reference; every key here is a distinct string literal,
        // so each field is its own entry.
        Map<String, Object> param = new IdentityHashMap<>();
        param.put("title", title_ET.getText().toString().trim());
        param.put("content", content_ET.getText().toString().trim());
        param.put("secondClass", secondBean.id);
        param.put("imgArray", demandFile);
        param.put("price", price_ET.getText().toString().trim());
        param.put("costPrice", costPrice_ET.getText().toString().trim());
        // When the district's name is "全部", the city's adcode is sent as area instead of the
        // district's; check() has already required all three levels.
        if (dcode != null) {
            if (dcode.name.equals("全部")) {
                param.put("area", ccode.adcode);
            } else {
                param.put("area", dcode.adcode);
            }
        }
        // User id and token are read from ShareUtils and sent with the form.
        param.put("userId", ShareUtils.getUserId(this));
        param.put("token", ShareUtils.getToken(this));
        OkHttpClientManager.getInstance().postAsyn("/api/second/product/publish", new OkHttpClientManager.ResultCallback<Res>() {
            @Override
            public void onError(Res res) {
                isloading = false;
                loading.cancel();
                MsgUtil.showToast(FBHXProductActivity.this, res.msg);
                if (res.sc.equals("4011"))
                    startActivity(new Intent(FBHXProductActivity.this, LoginActivity.class));
            }

            @Override
            public void onResponse(Res response) {
                isloading = false;
                loading.cancel();
                // Only sc "200" counts as success and opens the success dialog; any other code
                // shows the server message.
                if (!response.sc.equals("200")) {
                    MsgUtil.showToast(FBHXProductActivity.this, response.msg);
                } else {
                    messageDialog.show();
                }
            }
        }, tag, param);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.p_TV:
                // The province picker gets type "1" and the current province name, if any; its
                // result comes back under request code 1.
                Intent i = new Intent(this, AearListActivity.class);
                if (pcode != null) {
                    i.putExtra("name", pcode.name);
                }
                i.putExtra("type", "1");
                startActivityForResult(i, 1);
                break;
            case R.id.c_TV:   //选择城市
                if (pcode != null) {
                    Intent c = new Intent(this, AearListActivity.class);
                    if (ccode != null) {
                        c.putExtra("name", ccode.name);
                    }
                    // The city picker needs the province adcode to list that province's cities.
                    c.putExtra("code", pcode.adcode);
                    c.putExtra("type", "2");
                    startActivityForResult(c, 2);
                } else {
                    MsgUtil.showToast(this, "请先选择省份");
                }
                break;
            case R.id.d_TV:   //选择地区
                if (pcode == null) {
                    MsgUtil.showToast(this, "请先选择省份");
                } else {
                    if (ccode == null) {
                        MsgUtil.showToast(this, "请先选择城市");
                    } else {
                        Intent d = new Intent(this, AearListActivity.class);
                        if (dcode != null) {
                            d.putExtra("name", dcode.name);
                        }
                        // The district picker gets the city adcode, and dcode's name when one is
                        // already chosen.
                        d.putExtra("code", ccode.adcode);
                        d.putExtra("type", "3");
                        startActivityForResult(d, 3);
                    }
                }
                break;
            case R.id.secondClass_TV: //分类
                Intent fl = new Intent(this, SecondClassActivity.class);
                // The current category is passed so the picker can show it; the choice returns
                // under request code 5.
                fl.putExtra("secondBean", secondBean);
                startActivityForResult(fl, 5);
                break;
            case R.id.upload_TV:   //上传图片
                // Nothing happens when there are no photos; otherwise the loading dialog stays up
                // until upload's callbacks close it.
                if (currentList.size() > 0) {
                    loading.show();
                    upload();
                }
                break;
            case R.id.sel_TV:    //选择图片
                // An SD card is required because captured and copied photos are written there.
                if (SDUtil.isHasSdcard()) {
                    selectImgDialog.show();
                } else {
                    MsgUtil.showToast(FBHXProductActivity.this, "请插入内存卡");
                }
                break;
            case R.id.fb_TV:    //发布
                // check() shows a toast for the first rule that fails, and publish runs only when
                // all pass.
                if (check()) {
                    loading.show();
                    publish();
                }
                break;
        }
    }

    private boolean check() {
        // Rules run in order (title, content, price, category, province, city, district, uploaded
        // photos), and the first failure stops the chain.
        boolean isOk = false;
        if (StringUtil.isEmpty(title_ET)) {
            MsgUtil.showToast(this, "标题不能为空");
        } else if (StringUtil.isEmpty(content_ET)) {
            MsgUtil.showToast(this, "内容不能为空");
        } else if (StringUtil.isEmpty(price_ET)) {
            MsgUtil.showToast(this, "价格不能为空");
        } else if (StringUtil.isEmpty(price_ET)) {
            MsgUtil.showToast(this, "价格不能为空");
        } else if (secondBean.id.equals("")) {
            MsgUtil.showToast(this, "请选择分类");
        } else if (pcode == null) {
            MsgUtil.showToast(this, "请先选择省份");
        } else if (ccode == null) {
            MsgUtil.showToast(this, "请先选择城市");
        } else if (dcode == null) {
            MsgUtil.showToast(this, "请先选择区域");
        } else if (demandFile == null || demandFile.equals("")) {
            MsgUtil.showToast(this, "请选择图片，并确定上传！");
        } else {
            isOk = true;
        }
        return isOk;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results apply only on RESULT_OK; a cancelled picker keeps the previous selection.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // A new province clears city and district and restores their prompts, since they
                // belonged to the old province.
                pcode = (AllCity.CityCode) data.getExtras().get("data");
                p_TV.setText(pcode.name);
                ccode = null;
                c_TV.setText("选择城市");
                dcode = null;
                d_TV.setText("选择区域");
            } else if (requestCode == 2) {
                // A new city clears only the district.
                ccode = (AllCity.CityCode) data.getExtras().get("data");
                c_TV.setText(ccode.name);
                dcode = null;
                d_TV.setText("选择区域");
            } else if (requestCode == 3) {
                dcode = (AllCity.CityCode) data.getExtras().get("data");
                d_TV.setText(dcode.name);
            } else if (requestCode == 5) {
                // The returned category replaces secondBean, so its id is what check() and publish
                // read.
                secondBean = (ShopClass.Data) data.getExtras().get("secondBean");
                secondClass_TV.setText(secondBean.name);
            }
        }
        // Image results are handled outside the RESULT_OK check.
        switch (requestCode) {
            case 200:   //从相册获取图片
                // The gallery branch treats any result other than RESULT_CANCELED as a pick.
                if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(FBHXProductActivity.this, "点击取消从相册选择", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        // The picked URI is resolved to a file and copied to fileName, then
                        // compressed in place; a failed compression is only logged and the
                        // uncompressed copy is still added, while any other exception skips adding
                        // the photo.
                        imageUri = data.getData();
                        File file = ImagesUtil.getFileFromMediaUri(this, imageUri);
                        ImagesUtil.copyFile(file, fileName);
                        try {
                            ImagesUtil.compressImage(fileName, fileName, 300);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        file = new File(fileName);
                        imageUri = Uri.fromFile(file);
                        // Adding a photo invalidates the earlier upload, so check() requires
                        // uploading again.
                        demandFile = null;
                        currentList.add(file);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 201:   //拍摄照片
                // 取消拍照时没有生成图片，不加入列表
                if (resultCode == RESULT_CANCELED) {
                    break;
                }
                try {
                    // The camera wrote the full image to fileName; it is compressed in place and
                    // added to the list even if compression throws.
                    ImagesUtil.compressImage(fileName, fileName, 300);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                File file = new File(fileName);
                imageUri = Uri.fromFile(file);
                demandFile = null;
                currentList.add(file);
                adapter.notifyDataSetChanged();
                break;
        }
    }
}
