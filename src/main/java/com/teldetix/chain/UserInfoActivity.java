/*
 * Shows the signed-in member's profile and lets them change the display name and head image, and
 * ask for a level change. On open it posts userId and token to "/api/member/info" and fills the
 * labels from the reply; the loaded UserInfo also decides what the level row does. A new head
 * image comes from the camera (request 201) or the album (200), is written to the single path
 * fileName, compressed there, cropped (202), saved again over fileName and uploaded as "headImg".
 * The upload's success dialog then reloads the info. The name row opens EditNameActivity (request
 * 0) and shows the "name" it returns.
 */
package com.teldetix.chain;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldetix.chain.network.OkHttpClientManager;
import com.teldetix.chain.network.Param;
import com.teldetix.chain.network.Res;
import com.teldetix.chain.response.UserInfo;
import com.teldetix.chain.util.ImagesUtil;
import com.teldetix.chain.util.LoadingDialog;
import com.teldetix.chain.util.MessageDialog;
import com.teldetix.chain.util.MsgUtil;
import com.teldetix.chain.util.SDUtil;
import com.teldetix.chain.util.SelectImgDialog;
import com.teldetix.chain.util.ShareUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout back_LL;
    private TextView center_TV;
    private RelativeLayout edit_RL;
    private TextView name_TV;
    private TextView type_TV;
    private TextView status_TV;
    private TextView serviceType_TV;
    private RelativeLayout upload_RL;
    private ImageView upload_IMG;
    private ImageView test;
    private RelativeLayout leve_RL;

    /**
     * Path shared by every step of the head-image flow: camera output, album copy, compression,
     * crop result and upload all use this one file.
     */
    private String fileName = "";
    /**
     * Timestamp set once in initView; it names the photo and the directory removed in onDestroy.
     */
    private String currentName = "";
    UserInfo userInfo;
    MessageDialog messageDialog;
    private LoadingDialog loading;
    public SelectImgDialog selectImgDialog;
    /**
     * Asks non-personal users to contact customer service; its message is filled in after info
     * loads.
     */
    MessageDialog leveDialog;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_userinfo;
    }

    @Override
    protected void initView() {
        center_TV = (TextView) getView(R.id.center_TV);
        center_TV.setText("用户信息");
        back_LL = (LinearLayout) getView(R.id.back_LL);
        back_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        loading = new LoadingDialog(this, R.style.loading);

        messageDialog = new MessageDialog(this, R.style.selectDialog, true);
        messageDialog.setMessage("上传成功！");
        // Confirming the upload message reloads the profile, so the labels and the stored head
        // image come from the server again.
        messageDialog.setYesLister(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.cancel();
                loading.show();
                isloading = true;
                info();
            }
        });

        leveDialog = new MessageDialog(this, R.style.selectDialog, true);
        leveDialog.setYesLister(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leveDialog.cancel();
                // ACTION_DIAL opens the dialer with the service number from R.string.kf filled in;
                // the user still has to place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getResources().getString(R.string.kf)));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        name_TV = (TextView) getView(R.id.name_TV);
        type_TV = (TextView) getView(R.id.type_TV);
        status_TV = (TextView) getView(R.id.status_TV);
        serviceType_TV = (TextView) getView(R.id.serviceType_TV);
        edit_RL = (RelativeLayout) getView(R.id.edit_RL);
        edit_RL.setOnClickListener(this);
        upload_RL = (RelativeLayout) getView(R.id.upload_RL);
        upload_RL.setOnClickListener(this);
        upload_IMG = (ImageView) getView(R.id.upload_IMG);
        test = (ImageView) getView(R.id.test);

        new DateFormat();
        // The pattern gives 8 date digits, an underscore and 6 time digits with a 12-hour hour; it
        // is built once, so every photo taken while this screen lives goes to the same path.
        currentName = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)).toString();
        fileName = ImagesUtil.getOnePhotoPath(".png", currentName);

        selectImgDialog = new SelectImgDialog(this, R.style.selectDialog);
        selectImgDialog.setTakephotoListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImgDialog.cancel();
                MsgUtil.showLog("filaname===" + fileName);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                // The camera writes the full picture into fileName through EXTRA_OUTPUT, so the
                // 201 handler reads it from there, not from the returned intent.
                File out = new File(fileName);
                // 生成的照片保存为out
                Uri uri = Uri.fromFile(out);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(intent, 201);
            }
        });
        selectImgDialog.setChoosephotoListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImgDialog.cancel();
                pickImageFromAlbum();
            }
        });
        leve_RL = (RelativeLayout) getView(R.id.leve_RL);
        leve_RL.setOnClickListener(this);

        // Loading stays visible until one of the info callbacks cancels it.
        loading.show();
        info();

    }

    //从相册获取图片
    public void pickImageFromAlbum() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The result arrives in onActivityResult under request 200, with the picked item's URI as
        // its data.
        startActivityForResult(intent, 200);
    }

    /**
     * Opens the system crop screen on the image at uri with a fixed 1:1 frame scaled to 250 by
     * 250; return-data true makes the cropped bitmap come back in the result's "data" extra under
     * request 202.
     */
    private void crop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");// 可裁剪
        // aspectX aspectY 是宽高的比例，这里设置的是正方形（长宽比为1:1）
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("outputFormat", "JPEG");// 返回格式
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 202);
    }

    @Override
    protected void onDestroy() {
        // After the base teardown, removes the directory under the SD path named by currentName.
        super.onDestroy();
        //删除文件夹以及子文件
        ImagesUtil.deleteDir(new File(SDUtil.getSDPath() + currentName));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upload_RL:
                // The picker dialog opens only when SDUtil reports external storage; otherwise a
                // toast asks for a memory card.
                if (SDUtil.isHasSdcard()) {
                    selectImgDialog.show();
                } else {
                    MsgUtil.showToast(this, "请插入内存卡");
                }
                break;
            case R.id.edit_RL:
                Intent intent = new Intent(this, EditNameActivity.class);
                // Request 0 is matched in onActivityResult, which shows the returned name.
                startActivityForResult(intent, 0);
                break;
            case R.id.leve_RL:
                // Nothing happens until info has loaded, which also means leveDialog already
                // carries its message.
                if (userInfo != null) {
                    // Users whose type is "个人" go to LevelUpActivity; every other type sees the
                    // contact dialog.
                    if (userInfo.data.type.equals("个人")) {
                        startActivity(new Intent(this, LevelUpActivity.class));
                    } else {
                        leveDialog.show();
                    }
                }
                break;
        }
    }

    private boolean check() {
        return true;
    }

    /**
     * Posts userId and token from ShareUtils; both callbacks clear isloading and close loading
     * before anything else.
     */
    private void info() {

        Map<String, String> param = new HashMap<String, String>();
        param.put("userId", ShareUtils.getUserId(this));
        param.put("token", ShareUtils.getToken(this));

        OkHttpClientManager.getInstance().postAsyn("/api/member/info", new OkHttpClientManager.ResultCallback<UserInfo>() {
            @Override
            public void onError(Res res) {
                isloading = false;
                loading.cancel();
                MsgUtil.showToast(UserInfoActivity.this, res.msg);
                // An error code of "4011" opens LoginActivity in addition to the toast.
                if (res.sc.equals("4011")) {
                    startActivity(new Intent(UserInfoActivity.this, LoginActivity.class));
                }
            }

            @Override
            public void onResponse(UserInfo response) {
                isloading = false;
                loading.cancel();
                // Only sc "200" counts as success; other replies just show their msg and leave the
                // screen as it was.
                if (!response.sc.equals("200")) {
                    MsgUtil.showToast(UserInfoActivity.this, response.msg);
                } else {
                    userInfo = response;
                    name_TV.setText(response.data.name);
                    type_TV.setText(response.data.type + "用户");
                    status_TV.setText(response.data.status);
                    serviceType_TV.setText(response.data.serviceType);
                    // The head image is loaded and saved through ShareUtils only when the reply
                    // has a non-empty URL, so an empty value keeps the current picture.
                    if (response.data.headImg != null && response.data.headImg.length() > 0) {
                        Picasso.with(UserInfoActivity.this).load(response.data.headImg).into(upload_IMG);
                        ShareUtils.setHeadImg(UserInfoActivity.this, response.data.headImg);
                    }

                    leveDialog.setMessage("您是" + response.data.type + "用户，升级请联系客服");
                }
            }

        }, tag, param);

    }

    private void upload() {
        // Sends the one file at fileName under the form name "headImg", with userId and token as
        // extra fields.
        File[] files = {new File(fileName)};
        try {
            OkHttpClientManager.getInstance().postAsyn("/api/member/modify_head_img", new OkHttpClientManager.ResultCallback<Res>() {
                @Override
                public void onError(Res res) {
                    isloading = false;
                    loading.cancel();
                    MsgUtil.showToast(UserInfoActivity.this, res.msg);
                    if (res.sc.equals("4011")) {
                        startActivity(new Intent(UserInfoActivity.this, LoginActivity.class));
                    }
                }

                @Override
                public void onResponse(Res response) {
                    isloading = false;
                    loading.cancel();
                    if (!response.sc.equals("200")) {
                        MsgUtil.showToast(UserInfoActivity.this, response.msg);
                    } else {
                        // On success the view shows the local cropped file by URI rather than
                        // loading it from the server; confirming the dialog then reloads info.
                        upload_IMG.setImageURI(Uri.fromFile(new File(fileName)));
                        messageDialog.show();
                    }
                }

            }, files, new String[]{"headImg"}, tag, new Param("userId", ShareUtils.getUserId(this)),
                    new Param("token", ShareUtils.getToken(this)));
        } catch (IOException e1) {
            // When the request cannot be built from the file, loading is closed here, since
            // neither callback has been registered to do it.
            e1.printStackTrace();
            isloading = false;
            loading.cancel();
            MsgUtil.showToast(this, "文件错误");
        }

    }


    /**
     * 接收startActivityForResult返回的结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // First pass, by result code: only an OK result of request 0 updates the name.
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == 0) {
                    String name = data.getStringExtra("name");
                    name_TV.setText(name);
                }
                break;
            default:
                break;
        }
        // Second pass, by request code, drives the head-image steps: album or camera, then crop,
        // then upload.
        switch (requestCode) {
            case 200://相册
                if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, "点击取消从相册选择", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        // The picked media file is copied into fileName so compression, crop and
                        // upload all work on one path; any exception is only logged and the crop
                        // screen does not open.
                        Uri imageUri = data.getData();
                        //数据库media类型
                        File oldfile = ImagesUtil.getFileFromMediaUri(this, imageUri);
                        ImagesUtil.copyFile(oldfile, fileName);
                        // A failed compression is only logged, and the crop still opens on the
                        // uncompressed copy.
                        try {
                            //大小处理
                            ImagesUtil.compressImage(fileName, fileName, 300);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        File newfile = new File(fileName);
                        Uri fileUri = Uri.fromFile(newfile);
                        crop(fileUri);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 201:
                //相机拍照
                // 取消拍照时没有照片可处理
                if (resultCode == RESULT_CANCELED) {
                    break;
                }
                // The camera photo is compressed in place, with the same failure handling as the
                // album case.
                try {
                    //大小处理
                    ImagesUtil.compressImage(fileName, fileName, 300);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                File newfile = new File(fileName);
                Uri fileUri = Uri.fromFile(newfile);
                crop(fileUri);
                break;
            case 202:
                // 取消裁剪时没有返回数据
                if (data == null) {
                    break;
                }
                // Because crop set return-data, the cropped bitmap is read from the "data" extra
                // and written over fileName, which upload then sends.
                Bitmap bitmap = data.getParcelableExtra("data");
                ImagesUtil.saveFile(fileName, bitmap);
                loading.show();
                upload();
                break;
        }
    }

}
