/*
 * Collects a membership upgrade application. The user fills in company text fields, and picks a
 * service type, equipment and a level in other activities through request codes 1, 2 and 3.
 * License photos come from the camera (code 201) or the album (code 200); each is compressed,
 * added to currentList and shown in a horizontal RecyclerView. Tapping upload_TV posts those
 * files, and the server's returned data is kept as JSON in demandFile. The submit button runs
 * check(), which rejects an empty demandFile, so a successful upload must come before levelup()
 * posts the form.
 */
package com.teldetix.chain;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.teldetix.chain.adapter.ImageUDAdapter;
import com.teldetix.chain.network.OkHttpClientManager;
import com.teldetix.chain.network.Res;
import com.teldetix.chain.response.Equipment;
import com.teldetix.chain.response.Level;
import com.teldetix.chain.response.ServiceType;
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
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 描述：会员升级
 */
public class LevelUpActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout back_LL;
    private TextView center_TV;
    private EditText companyName_ET;
    private EditText companyLegal_ET;
    private EditText companyAddress_ET;
    private EditText companyTel_ET;
    private TextView serviceType_TV;
    private TextView companyEquipment_TV;
    private TextView sel_TV;
    private TextView upload_TV;
    private TextView level_TV;
    private Button level_BT;
    /**
     * serviceType is null until request 1 returns one. The equipment picker refuses to open while
     * it is null, and levelup() reads its type.
     */
    private ServiceType serviceType;
    /**
     * These are the equipment items chosen for the current service type. They are cleared whenever
     * the service type is picked again.
     */
    private List<Equipment.Data> ids;
    private LoadingDialog loading;
    private MessageDialog messageDialog;
    private String currentName = "";//自定义图片名称
    private String fileName = "";//图片保存文件名
    /**
     * Every photo added here also makes onDestroy delete the session folder.
     */
    private List<File> currentList;//要上传的文件集合
    private RecyclerView image_RV;
    private ImageUDAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * demandFile holds the JSON of the last successful upload response. It is sent as
     * companyLicenseImg.
     */
    private String demandFile = "";//upload
    public SelectImgDialog selectImgDialog;
    /**
     * The level is set only by a RESULT_OK return from LevelActivity. check() refuses to submit
     * while it is null.
     */
    private Level.Data level;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_userlevel;
    }

    @Override
    protected void initView() {
        loading = new LoadingDialog(this, R.style.loading);
        back_LL = (LinearLayout) getView(R.id.back_LL);
        back_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        center_TV = (TextView) getView(R.id.center_TV);
        center_TV.setText("会员升级");
        messageDialog = new MessageDialog(this, R.style.selectDialog, true);
        messageDialog.setYesLister(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageDialog.cancel();
                finish();
            }
        });
        companyName_ET = (EditText) getView(R.id.companyName_ET);
        companyLegal_ET = (EditText) getView(R.id.companyLegal_ET);
        companyAddress_ET = (EditText) getView(R.id.companyAddress_ET);
        companyTel_ET = (EditText) getView(R.id.companyTel_ET);
        serviceType_TV = (TextView) getView(R.id.serviceType_TV);
        serviceType_TV.setOnClickListener(this);
        companyEquipment_TV = (TextView) getView(R.id.companyEquipment_TV);
        companyEquipment_TV.setOnClickListener(this);

        ids = new ArrayList<>();
        level_TV = (TextView) getView(R.id.level_TV);
        level_TV.setOnClickListener(this);
        sel_TV = (TextView) getView(R.id.sel_TV);
        sel_TV.setOnClickListener(this);
        upload_TV = (TextView) getView(R.id.upload_TV);
        upload_TV.setOnClickListener(this);
        level_BT = (Button) getView(R.id.level_BT);
        level_BT.setOnClickListener(this);
        DateFormat format = new DateFormat();
        // The timestamp is computed once per screen, so every photo taken or picked in this
        // session is built from the same currentName. That same name also marks the folder
        // onDestroy removes.
        currentName = format.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)).toString();
        currentList = new ArrayList<File>();
        image_RV = (RecyclerView) getView(R.id.image_RV);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        image_RV.setLayoutManager(linearLayoutManager);
        adapter = new ImageUDAdapter(this, currentList, R.layout.item_imageud);
        image_RV.setAdapter(adapter);
        selectImgDialog = new SelectImgDialog(this, R.style.selectDialog);
        selectImgDialog.setTakephotoListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImgDialog.cancel();
                // fileName must be set before the camera starts, because the result handler for
                // code 201 compresses whatever file this path names.
                fileName = ImagesUtil.getPhotopath(".png", currentName);
                MsgUtil.showLog("filaname===" + fileName);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                File out = new File(fileName);
                Uri uri = Uri.fromFile(out);
                // 获取拍照后未压缩的原图片，并保存在uri路径中
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // Request code 201 routes the result to the camera branch of onActivityResult.
                startActivityForResult(intent, 201);
            }
        });
        selectImgDialog.setChoosephotoListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImgDialog.cancel();
                // The picked image is later copied to this fileName in the code 200 branch.
                fileName = ImagesUtil.getPhotopath(".png", currentName);
                pickImageFromAlbum();
            }
        });
    }


    /**
     * 选择本地图片-打开相册
     */
    public void pickImageFromAlbum() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 200 routes the picked image's content Uri to the album branch of
        // onActivityResult.
        startActivityForResult(intent, 200);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The folder is removed only when at least one photo was added. Its path is the SD path
        // joined directly with currentName.
        if (currentList.size() > 0) {
            File f = new File(SDUtil.getSDPath() + currentName);
            ImagesUtil.deleteDir(f);
        }
    }

    /**
     * The checks run in a fixed order, and only the first failure is toasted. The telephone field
     * and the equipment list are not checked here; only the equipment label text is. Both a null
     * and an empty demandFile mean no successful upload yet.
     */
    private boolean check() {
        boolean bol = false;
        if (StringUtil.isEmpty(companyName_ET)) {
            MsgUtil.showToast(this, "请输入企业名称");
        } else if (StringUtil.isEmpty(serviceType_TV.getText().toString().trim())) {
            MsgUtil.showToast(this, "请选择业务类型");
        } else if (StringUtil.isEmpty(companyEquipment_TV.getText().toString().trim())) {
            MsgUtil.showToast(this, "请选择主要设备");
        } else if (StringUtil.isEmpty(companyLegal_ET)) {
            MsgUtil.showToast(this, "请输入法人姓名");
        } else if (StringUtil.isEmpty(companyAddress_ET)) {
            MsgUtil.showToast(this, "企业地址不能为空");
        } else if (demandFile == null) {
            MsgUtil.showToast(this, "请选择照片，并确定上传");
        } else if (demandFile.equals("")) {
            MsgUtil.showToast(this, "请选择照片，并确定上传");
        } else if (level == null) {
            MsgUtil.showToast(this, "请选择会员级别");
        } else {
            bol = true;
        }
        return bol;
    }

    /**
     * levelup() builds the form map from the fields plus the stored user id and token, and fixes
     * type to "2". Each equipment id string is parsed to an Integer, so ids "3" and "7" are sent
     * as [3, 7]. A non-numeric id throws NumberFormatException before any request is made.
     */
    private void levelup() {
        Map<String, Object> param = new HashMap<>();
        param.put("type", "2");
        param.put("companyName", companyName_ET.getText().toString().trim());
        param.put("companyLegal", companyLegal_ET.getText().toString().trim());
        param.put("companyAddress", companyAddress_ET.getText().toString().trim());
        param.put("companyTel", companyTel_ET.getText().toString().trim());
        param.put("companyLicenseImg", demandFile);
        // serviceType cannot be null here. check() requires a non-empty serviceType_TV, and that
        // label is only set when request 1 returns a non-null type.
        param.put("serviceType", serviceType.type);
        param.put("levelId", level.id);
        param.put("userId", ShareUtils.getUserId(this));
        param.put("token", ShareUtils.getToken(this));
        List<Integer> id_list = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            id_list.add(Integer.parseInt(ids.get(i).id));
        }
        param.put("companyEquipment", id_list);
        // Both callbacks clear isloading and close the loading dialog. On success, the message
        // dialog's yes button finishes the screen.
        OkHttpClientManager.getInstance().postAsyn("/api/member/levelup", new OkHttpClientManager.ResultCallback<Res>() {
            @Override
            public void onError(Res res) {
                isloading = false;
                loading.cancel();
                MsgUtil.showToast(LevelUpActivity.this, res.msg);
                if (res.sc.equals("4011")) {
                    startActivity(new Intent(LevelUpActivity.this, LoginActivity.class));
                }
            }

            @Override
            public void onResponse(Res response) {
                isloading = false;
                loading.cancel();
                if (!response.sc.equals("200")) {
                    MsgUtil.showToast(LevelUpActivity.this, response.msg);
                } else {
                    messageDialog.setMessage("恭喜你，已申请成功，请等待审核！");
                    messageDialog.show();
                }
            }
        }, tag, param);
    }

    /**
     * All pending photos are posted in one request, together with the single field name "file".
     */
    private void upload() {
        File[] files = new File[currentList.size()];
        currentList.toArray(files);
        try {
            OkHttpClientManager.getInstance().postAsyn("/api/upload", new OkHttpClientManager.ResultCallback<Upload>() {
                @Override
                public void onError(Res res) {
                    isloading = false;
                    loading.cancel();
                    MsgUtil.showToast(LevelUpActivity.this, res.msg);
                    if (res.sc.equals("4011")) {
                        startActivity(new Intent(LevelUpActivity.this, LoginActivity.class));
                    }
                }

                @Override
                public void onResponse(Upload response) {
                    isloading = false;
                    loading.cancel();
                    if (!response.sc.equals("200")) {
                        MsgUtil.showToast(LevelUpActivity.this, response.msg);
                    } else {
                        Gson gson = new Gson();
                        // A later successful upload overwrites demandFile. Photos added after an
                        // upload are not included until upload is tapped again.
                        demandFile = gson.toJson(response.data);
                        MsgUtil.showToast(LevelUpActivity.this, "上传成功！");
                    }
                }
            }, files, new String[]{"file"}, tag);
        } catch (IOException e) {
            e.printStackTrace();
            isloading = false;
            loading.cancel();
            MsgUtil.showToast(this, "文件错误");
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.serviceType_TV:
                // Equipment depends on the service type, so the old label and selection are
                // dropped before a new type is chosen.
                companyEquipment_TV.setText("");
                if (ids != null && ids.size() > 0) {
                    ids.clear();
                }
                Intent i = new Intent(this, ServiceTypeActivity.class);
                i.putExtra("serviceType", serviceType);
                startActivityForResult(i, 1);
                break;
            case R.id.companyEquipment_TV:
                if (serviceType != null) {
                    Intent equipmentIntent = new Intent(this, EquipmentActivity.class);
                    equipmentIntent.putExtra("type", serviceType.type);
                    // The current selection is passed along, and request 2 returns a replacement
                    // list.
                    equipmentIntent.putExtra("ids", (Serializable) ids);
                    startActivityForResult(equipmentIntent, 2);
                } else {
                    MsgUtil.showToast(this, "请先选择经营类型！");
                }
                break;
            case R.id.level_TV:
                Intent levelIntent = new Intent(this, LevelActivity.class);
                levelIntent.putExtra("level", level);
                startActivityForResult(levelIntent, 3);
                break;
            case R.id.sel_TV:
                // The photo dialog opens only when SDUtil reports a card, since the photo files
                // are written under the SD path.
                if (SDUtil.isHasSdcard()) {
                    selectImgDialog.show();
                } else {
                    MsgUtil.showToast(this, "请插入内存卡");
                }
                break;
            case R.id.upload_TV:
                // Nothing happens with an empty list, so no request is sent and no message is
                // shown.
                if (currentList.size() > 0) {
                    loading.show();
                    upload();
                }
                break;
            case R.id.level_BT:
                // The loading dialog and the request start only after every check in check() has
                // passed.
                if (check()) {
                    isloading = true;
                    loading.show();
                    levelup();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 1–3 are handled only on RESULT_OK, and each assumes data and its extras are
        // non-null.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                serviceType = (ServiceType) data.getExtras().get("serviceType");
                if (serviceType != null) {
                    serviceType_TV.setText(serviceType.name);
                }
            } else if (requestCode == 2) {
                // ids is replaced by the returned list. Its names are joined with commas and the
                // trailing comma is cut, so "A" and "B" give "A,B,", which becomes "A,B". A null
                // or empty list leaves the label as it was.
                ids = (List<Equipment.Data>) data.getExtras().get("ids");
                if (ids != null && ids.size() > 0) {
                    StringBuffer all = new StringBuffer("");
                    for (int i = 0; i < ids.size(); i++) {
                        all.append(ids.get(i).name + ",");

                    }
                    String al = all.toString();
                    if (al.charAt(al.length() - 1) == ',') {
                        al = al.substring(0, al.length() - 1);
                    }
                    companyEquipment_TV.setText(al);
                }
            } else if (requestCode == 3) {
                level = (Level.Data) data.getExtras().get("level");
                if (level != null) {
                    level_TV.setText(level.name);
                }
            }
        }
        // Codes 200 and 201 are handled separately from the RESULT_OK block above, and each branch
        // checks RESULT_CANCELED itself.
        switch (requestCode) {
            case 200:
                if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, "点击取消从相册选择", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        Uri imageUri = data.getData();
                        // The picked media Uri is resolved to a file, copied to fileName and
                        // compressed in place. Any exception, such as missing data, is logged and
                        // the photo is not added.
                        File file = ImagesUtil.getFileFromMediaUri(this, imageUri);
                        ImagesUtil.copyFile(file, fileName);
                        try {
                            // A compression failure is only logged, and the copied file is still
                            // added.
                            ImagesUtil.compressImage(fileName, fileName, 300);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        File image = new File(fileName);
                        Uri imageFileUri = Uri.fromFile(image);
                        currentList.add(image);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 201:
                // 取消拍照时没有图片文件
                if (resultCode == RESULT_CANCELED) {
                    break;
                }
                try {
                    // The camera wrote directly to fileName, so this file is compressed in place.
                    // It is added to the list even if compression fails.
                    ImagesUtil.compressImage(fileName, fileName, 300);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                File image = new File(fileName);
                Uri imageFileUri = Uri.fromFile(image);
                currentList.add(image);
                adapter.notifyDataSetChanged();
                break;
        }


    }
}
