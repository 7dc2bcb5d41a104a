/*
 * Runs the company registration screen: the user fills in account and company fields, requests an
 * SMS verification code, picks service type, equipment and member level in other activities, and
 * collects licence photos from the camera or album. The photos sit in currentList, which the
 * adapter shows; the upload button sends them all, and the server's reply is kept as a JSON string
 * in demandFile. Registration is only posted once check() passes, so the upload must succeed
 * before the register button does anything. Picker and photo results come back through
 * onActivityResult, matched on the request codes used in onClick and initView.
 */
package com.teldetix.chain.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.teldetix.chain.EquipmentActivity;
import com.teldetix.chain.LevelActivity;
import com.teldetix.chain.LoginActivity;
import com.teldetix.chain.MainHomeActivity;
import com.teldetix.chain.R;
import com.teldetix.chain.ServiceTypeActivity;
import com.teldetix.chain.adapter.ImageUDAdapter;
import com.teldetix.chain.jpush.TagAliasOperatorHelper;
import com.teldetix.chain.network.OkHttpClientManager;
import com.teldetix.chain.network.Res;
import com.teldetix.chain.response.Equipment;
import com.teldetix.chain.response.Level;
import com.teldetix.chain.response.ServiceType;
import com.teldetix.chain.response.Upload;
import com.teldetix.chain.response.User;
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
 * @ title:企业注册
 */
public class ComReg extends BaseFragment implements View.OnClickListener {
    private Button register_BT;
    private TextView upload_TV;
    private TextView sel_TV;
    private TextView level_TV;
    private TextView companyEquipment_TV;
    private TextView getYZM_TV;
    private TextView serviceType_TV;
    private EditText name_ET;
    private EditText password_ET;
    private EditText password1_ET;
    private EditText verifyCode_ET;
    private EditText companyName_ET;
    private EditText companyLegal_ET;
    private EditText companyAddress_ET;
    private EditText companyTel_ET;
    private RecyclerView image_RV;
    private MessageDialog messageDialog;
    private LoadingDialog loading;
    private LinearLayoutManager linearLayoutManager;
    private ImageUDAdapter adapter;
    public SelectImgDialog selectImgDialog;
    /**
     * Images taken or picked for the licence. The same list instance is handed to the adapter, so
     * adding a file and then calling notifyDataSetChanged is enough to show it.
     */
    private List<File> currentList;
    /**
     * Equipment items chosen in EquipmentActivity; check() requires at least one before
     * registering.
     */
    private List<Equipment.Data> ids;
    /**
     * Timestamp string built once in initView and used both to name photo paths and to find the
     * directory deleted in onDestroyView.
     */
    private String currentName = "";
    /**
     * Target path for the next photo, set before the camera or album is opened and read again when
     * that result arrives.
     */
    private String fileName = "";
    /**
     * Empty until an upload succeeds; then it holds the Gson JSON of the upload response data and
     * is sent as companyLicenseImg.
     */
    private String demandFile = "";
    private ServiceType serviceType;
    private Level.Data level;
    /**
     * Verification-code cooldown: 180000 ms in total, ticking every 1000 ms, for 180 seconds
     * during which the code button stays disabled.
     */
    CountDownTimer timer = new CountDownTimer(180000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division shows whole seconds left, e.g. 179500 ms becomes "179s".
            getYZM_TV.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            // Puts back the original label and makes the button clickable again once the countdown
            // ends.
            getYZM_TV.setText("获取验证码");
            getYZM_TV.setEnabled(true);
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_comreg;
    }

    @Override
    protected void initView(View view) {
        loading = new LoadingDialog(context, R.style.loading);
        messageDialog = new MessageDialog(context, R.style.selectDialog, true);
        // The success dialog from register() leads to the main home screen when confirmed.
        messageDialog.setYesLister(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageDialog.cancel();
                startActivity(new Intent(context, MainHomeActivity.class));
            }
        });
        name_ET = (EditText) getView(R.id.name_ET);
        password_ET = (EditText) getView(R.id.password_ET);
        password1_ET = (EditText) getView(R.id.password1_ET);
        getYZM_TV = (TextView) getView(R.id.getYZM_TV);
        getYZM_TV.setOnClickListener(this);
        verifyCode_ET = (EditText) getView(R.id.verifyCode_ET);
        companyName_ET = (EditText) getView(R.id.companyName_ET);
        companyLegal_ET = (EditText) getView(R.id.companyLegal_ET);
        companyAddress_ET = (EditText) getView(R.id.companyAddress_ET);
        companyTel_ET = (EditText) getView(R.id.companyTel_ET);
        serviceType_TV = (TextView) getView(R.id.serviceType_TV);
        serviceType_TV.setOnClickListener(this);
        companyEquipment_TV = (TextView) getView(R.id.companyEquipment_TV);
        companyEquipment_TV.setOnClickListener(this);
        ids = new ArrayList<Equipment.Data>();
        level_TV = (TextView) getView(R.id.level_TV);
        level_TV.setOnClickListener(this);
        sel_TV = (TextView) getView(R.id.sel_TV);
        sel_TV.setOnClickListener(this);
        upload_TV = (TextView) getView(R.id.upload_TV);
        upload_TV.setOnClickListener(this);
        register_BT = (Button) getView(R.id.register_BT);
        register_BT.setOnClickListener(this);
        DateFormat df = new DateFormat();
        // Formats the current time with the pattern "yyyyMMdd_hhmmss", giving a name that stays
        // fixed for this view.
        currentName = df.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)).toString();
        currentList = new ArrayList<File>();
        image_RV = (RecyclerView) getView(R.id.image_RV);
        linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        image_RV.setLayoutManager(linearLayoutManager);
        // The adapter and this fragment share currentList, so later additions show once the
        // adapter is notified.
        adapter = new ImageUDAdapter(context, currentList, R.layout.item_imageud);
        image_RV.setAdapter(adapter);
        selectImgDialog = new SelectImgDialog(context, R.style.selectDialog);
        selectImgDialog.setTakephotoListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImgDialog.cancel();
                // Chooses the output path before launching the camera, because the camera writes
                // straight to this file and onActivityResult reads it back from fileName.
                fileName = ImagesUtil.getPhotopath(".png", currentName);
                MsgUtil.showLog("filaname===" + fileName);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                File out = new File(fileName);
                Uri uri = Uri.fromFile(out);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // Result code 0xc9 is handled by the camera branch of onActivityResult.
                startActivityForResult(intent, 0xc9);
            }
        });
        selectImgDialog.setChoosephotoListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImgDialog.cancel();
                // The path is chosen now so the album result can be copied to it in
                // onActivityResult.
                fileName = ImagesUtil.getPhotopath(".png", currentName);
                pickImageFromAlbum();
            }
        });
    }

    /**
     * 从相册中选择照片
     */
    public void pickImageFromAlbum() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Result code 0xc8 is handled by the album branch of onActivityResult.
        startActivityForResult(intent, 0xc8);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Deletes the folder only when at least one image was added in this view.
        if (currentList.size() > 0) {
            File file = new File(SDUtil.getSDPath() + currentName);
            ImagesUtil.deleteDir(file);
        }
    }

    /**
     * 检查
     */
    private boolean check() {
        // Checks run in a fixed order, and only the first failing one shows a toast. The phone
        // pattern accepts exactly 11 digits whose first two are 13, 14, 15, 16, 17, 18 or 19.
        boolean b = false;
        if (StringUtil.isEmpty(name_ET)) {
            MsgUtil.showToast(context, "手机号码不能为空");
        } else if (!StringUtil.isEL(name_ET, "^(13|15|18|14|17|16|19)[0-9]{9}$")) {
            MsgUtil.showToast(context, "手机号码格式不正确");
        } else if (StringUtil.isEmpty(password_ET)) {
            MsgUtil.showToast(context, "密码不能为空");
        } else if (password_ET.getText().toString().trim().length() < 6 || password_ET.getText().toString().trim().length() > 18) {
            MsgUtil.showToast(context, "密码长度要大于6位小于18位");
        } else if (StringUtil.isEmpty(password1_ET)) {
            MsgUtil.showToast(context, "请确认密码");
        } else if (!password_ET.getText().toString().trim().equals(password1_ET.getText().toString().trim())) {
            MsgUtil.showToast(context, "两次输入密码不一致");
        } else if (StringUtil.isEmpty(verifyCode_ET)) {
            MsgUtil.showToast(context, "验证码不能为空");
        } else if (StringUtil.isEmpty(companyName_ET)) {
            MsgUtil.showToast(context, "公司名字不能为空");
        } else if (serviceType == null) {
            MsgUtil.showToast(context, "请先选择公司经营类型");
        } else if (ids.size() <= 0) {
            MsgUtil.showToast(context, "请先选择公司主营业务");
        } else if (StringUtil.isEmpty(companyLegal_ET)) {
            MsgUtil.showToast(context, "公司法人不能为空");
        } else if (StringUtil.isEmpty(companyAddress_ET)) {
            MsgUtil.showToast(context, "公司地址不能为空");
        } else if (StringUtil.isEmpty(companyTel_ET)) {
            MsgUtil.showToast(context, "公司电话不能为空");
        } else if (demandFile.equals("")) {
            MsgUtil.showToast(context, "请上传公司营业执照");
        } else if (level == null) {
            MsgUtil.showToast(context, "请选择会员级别");
        } else {
            b = true;
        }
        return b;
    }

    /**
     * 注册
     */
    private void register() {
        // Runs only after check() returned true, so serviceType and level are not null and ids has
        // at least one entry.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("type", "2");
        param.put("mobilephone", name_ET.getText().toString().trim());
        param.put("password", password_ET.getText().toString().trim());
        param.put("verifyCode", verifyCode_ET.getText().toString().trim());
        param.put("companyName", companyName_ET.getText().toString().trim());
        param.put("companyLegal", companyLegal_ET.getText().toString().trim());
        param.put("companyAddress", companyAddress_ET.getText().toString().trim());
        param.put("companyTel", companyTel_ET.getText().toString().trim());
        param.put("companyLicenseImg", demandFile);
        param.put("serviceType", serviceType.type);
        param.put("levelId", level.id);
        List<File> fl = new ArrayList<File>();
        // Joins the equipment ids with commas and then drops the trailing one: ids 3 and 7 build
        // "3,7," and are sent as "3,7".
        StringBuffer idsb = new StringBuffer("");
        for (int i = 0; i < ids.size(); i++) {
              idsb.append(ids.get(i).id).append(",");
        }
        String idapd = idsb.toString();
        if (idapd.charAt(idapd.length() - 1) == ',') { idapd = idapd.substring(0,idapd.length() - 1);
        }
        param.put("companyEquipment", idapd);
        OkHttpClientManager.getInstance().postAsyn("/api/member/register", new OkHttpClientManager.ResultCallback<User>() {
            @Override
            public void onError(Res res) {
                // Any transport error clears the loading state; the status "4011" also opens the
                // login screen.
                isloading = false;
                loading.cancel();
                MsgUtil.showToast(context, res.msg);
                if (res.sc.equals("4011")) {  //登录过期

                    startActivity(new Intent(context, LoginActivity.class));
                }
            }

            @Override
            public void onResponse(User response) {
                isloading = false;
                loading.cancel();
                // Only the status "200" counts as success; any other status shows the server
                // message and leaves the form as it is.
                if (!response.sc.equals("200")) {
                    MsgUtil.showToast(context, response.msg);
                } else {
                    messageDialog.setMessage("恭喜你，已申请成功，正在审核！");
                    messageDialog.show();
                    // Stops the code countdown, since the code has now been used.
                    timer.cancel();
                    // Saves the returned user data, then registers the userId as the push alias
                    // unless ShareUtils reports it was already set for this user.
                    ShareUtils.setUser(context, response.data.userId, response.data.name, response.data.token, response.data.headImg, response.data.type, response.data.typeName);
                    if (!ShareUtils.getAliase(context, response.data.userId)) {
                        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
                        tagAliasBean.action = TagAliasOperatorHelper.ACTION_SET;
                        tagAliasBean.alias = response.data.userId;
                        tagAliasBean.isAliasAction = true;
                        TagAliasOperatorHelper.getInstance().handleAction(context, ShareUtils.getSequence(context), tagAliasBean);
                    }
                }
            }
        }, tag, param);
    }

    /**
     * 上传营业执照
     */
    private void upload() {
        // Copies every collected image into an array, so each upload sends all photos gathered so
        // far, not only the newest.
        File[] files = new File[currentList.size()];
        currentList.toArray(files);
        try {
            OkHttpClientManager.getInstance().postAsyn("/api/upload", new OkHttpClientManager.ResultCallback<Upload>() {
                @Override
                public void onError(Res res) {
                    isloading = false;
                    loading.cancel();
                    MsgUtil.showToast(context, res.msg);
                    if (res.sc.equals("4011")) {  //登录过期
                        startActivity(new Intent(context, LoginActivity.class));
                    }
                }

                @Override
                public void onResponse(Upload response) {
                    isloading = false;
                    loading.cancel();
                    if (!response.sc.equals("200")) {
                        MsgUtil.showToast(context, response.msg);
                    } else {
                        // The whole response data is serialized to a string, which register()
                        // passes on unchanged.
                        demandFile = new Gson().toJson(response.data);
                        MsgUtil.showToast(context, "上传成功！");
                    }
                }
            }, files, new String[]{"file"}, tag);
        } catch (IOException e) {
            e.printStackTrace();
            isloading = false;
            loading.cancel();
            MsgUtil.showToast(context, "文件错误");
        }
    }

    /**
     * 检查
     */
    private boolean check1() {
        // Covers only the phone and password checks from check(), which are all that is needed
        // before asking for a code.
        boolean b = false;
        if (StringUtil.isEmpty(name_ET)) {
            MsgUtil.showToast(context, "手机号码不能为空");
        } else if (!StringUtil.isEL(name_ET, "^(13|15|18|14|17|16|19)[0-9]{9}$")) {
            MsgUtil.showToast(context, "手机号码格式不正确");
        } else if (StringUtil.isEmpty(password_ET)) {
            MsgUtil.showToast(context, "密码不能为空");
        } else if (password_ET.getText().toString().trim().length() < 6 || password_ET.getText().toString().trim().length() > 18) {
            MsgUtil.showToast(context, "密码长度要大于6位小于18位");
        } else if (StringUtil.isEmpty(password1_ET)) {
            MsgUtil.showToast(context, "请确认密码");
        } else if (!password_ET.getText().toString().trim().equals(password1_ET.getText().toString().trim())) {
            MsgUtil.showToast(context, "两次输入密码不一致");
        } else {
            b = true;
        }
        return b;
    }

    /**
     * 获取验证码
     */
    private void send_verify_code() {
        Map<String, String> param = new HashMap<String, String>();
        // This request uses type "1", while register() sends type "2".
        param.put("type", "1");
        param.put("mobilephone", name_ET.getText().toString().trim());
        OkHttpClientManager.getInstance().postAsyn("/api/member/send_verify_code", new OkHttpClientManager.ResultCallback<Res>() {
            @Override
            public void onError(Res res) {
                isloading = false;
                loading.cancel();
                MsgUtil.showToast(context, res.msg);
                if (res.sc.equals("4011")) {  //登录过期
                    startActivity(new Intent(context, LoginActivity.class));
                }
            }

            @Override
            public void onResponse(Res response) {
                isloading = false;
                loading.cancel();
                if (!response.sc.equals("200")) {
                    MsgUtil.showToast(context, response.msg);
                } else {
                    // The button stays disabled until the timer's onFinish turns it back on.
                    getYZM_TV.setEnabled(false);
                    timer.start();
                }
            }
        }, tag, param);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Equipment depends on the chosen service type, so its type and the current selection
            // are passed to the picker.
            case R.id.companyEquipment_TV:
                if (serviceType != null) {
                    Intent equipmentIntent = new Intent(context, EquipmentActivity.class);
                    equipmentIntent.putExtra("type", serviceType.type);
                    equipmentIntent.putExtra("ids", (Serializable) ids);
                    startActivityForResult(equipmentIntent, 0x02);
                } else {
                    MsgUtil.showToast(context, "请先选择经营类型！");
                }

                break;
            case R.id.upload_TV:
                // With no images the button does nothing at all, not even a message.
                if (currentList.size() > 0) {
                    loading.show();
                    upload();
                }
                break;
            case R.id.sel_TV:
                // The image source dialog opens only when SDUtil reports a storage card.
                if (SDUtil.isHasSdcard()) {
                    selectImgDialog.show();
                } else {
                    MsgUtil.showToast(context, "请插入内存卡");
                }
                break;
            case R.id.getYZM_TV:
                if (check1()) {
                    isloading = true;
                    loading.show();
                    send_verify_code();
                }
                break;
            case R.id.serviceType_TV:
                // Changing the service type clears the chosen equipment, so it must be picked
                // again for the new type.
                companyEquipment_TV.setText("");
                if (ids != null && ids.size() > 0) {
                    ids.clear();
                }
                Intent i = new Intent(context, ServiceTypeActivity.class);
                i.putExtra("serviceType", serviceType);
                startActivityForResult(i, 0x01);
                break;
            case R.id.level_TV:
                Intent levelIntent = new Intent(context, LevelActivity.class);
                // Passes the current level, which may be null, to the picker.
                levelIntent.putExtra("level", level);
                startActivityForResult(levelIntent, 0x03);
                break;
            case R.id.register_BT:
                if (check()) {
                    isloading = true;
                    loading.show();
                    register();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the countdown from setting the label after the fragment is
        // destroyed.
        timer.cancel();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the three picker screens are used only when they return RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0x01) {
                serviceType = (ServiceType) data.getExtras().get("serviceType");
                if (serviceType != null) {
                    serviceType_TV.setText(serviceType.name);
                }
            } else if (requestCode == 0x02) {
                // Replaces the list with the one the picker sends back, rather than adding to the
                // old selection.
                ids = (List<Equipment.Data>) data.getExtras().get("ids");
                if (ids != null && ids.size() > 0) {
                    // Shows the chosen names joined by commas, with the trailing comma removed:
                    // "A,B," becomes "A,B".
                    StringBuffer all = new StringBuffer("");
                    for (int i = 0; i < ids.size(); i++) {
                        all.append(ids.get(i).name + ",");
                    }
                    String al = all.toString();
                    if (al.charAt(al.length() - 1) == ',') { al = al.substring(0,al.length() - 1);
                    }
                    companyEquipment_TV.setText(al);
                }
            } else if (requestCode == 0x03) {
                level = (Level.Data) data.getExtras().get("level");
                if (level != null) {
                    level_TV.setText(level.name);
                }
            }
        }
        // The photo branches run whatever the result code, so each one handles cancellation by
        // itself.
        switch (requestCode) {
            case 0xc8:  //从相册照片
                if (resultCode == Activity.RESULT_CANCELED) { //点击取消照片选择
                    Toast.makeText(context, "点击取消从相册选择", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        // Resolves the picked item to a file, copies it to fileName and compresses
                        // it there with the value 300. A compression failure is only logged, and
                        // the copy is still added.
                        Uri imageUri = data.getData();
                        File file = ImagesUtil.getFileFromMediaUri(context,
                                imageUri);

                        ImagesUtil.copyFile(file, fileName);
                        try {
                            ImagesUtil.compressImage(fileName, fileName, 300);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        File image = new File(fileName);
                        Uri uri = Uri.fromFile(image);
                        currentList.add(image);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
            case 0xc9://照相机拍张照片
                // 取消拍照时没有照片可添加
                if (resultCode == Activity.RESULT_CANCELED) {
                    break;
                }
                try {
                    // The camera has already written to fileName, so the file is compressed in
                    // place before it is added to the list.
                    ImagesUtil.compressImage(fileName, fileName,
                            300);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                File image = new File(fileName);
                Uri uri = Uri.fromFile(image);
                currentList.add(image);
                adapter.notifyDataSetChanged();
                break;

            default:

                break;
        }
    }
}
