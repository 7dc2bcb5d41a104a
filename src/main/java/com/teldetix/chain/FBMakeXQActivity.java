/*
 * Collects a demand posting and sends it to the server in two steps: first its images, then the
 * demand itself. The demand holds a title, description, delivery days, payment term, category,
 * equipment list, region, date range, an offer flag and up to ten images. Images from the camera
 * or gallery go into currentList and are posted to /api/upload; the returned data is kept as JSON
 * in demandFile, which is emptied whenever the image list changes. onClick opens picker activities
 * for region, category and equipment, whose results return through onActivityResult by request
 * code, and date dialogs that store zero-padded strings. The publish button runs check, which
 * among other rules requires a current uploaded image set, before publish posts every field to
 * /api/demand/publish.
 */
package com.teldetix.chain;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.teldetix.chain.adapter.BaseRecyclerAdapter;
import com.teldetix.chain.adapter.ImageUDAdapter;
import com.teldetix.chain.network.OkHttpClientManager;
import com.teldetix.chain.network.Res;
import com.teldetix.chain.response.AllCity;
import com.teldetix.chain.response.DemandClass;
import com.teldetix.chain.response.Equipment;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FBMakeXQActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout upload_LL, back_LL;
    private EditText title_ET, description_ET, term_ET, payment_ET;
    private TextView center_TV;
    /**
     * Value of the "type" intent extra, forwarded unchanged to the category and equipment pickers
     * and sent as the type field of the publish request.
     */
    private String type;
    private LoadingDialog loading;

    /* 设置图片 */
    private Uri imageUri;
    private RecyclerView image_RV;
    private LinearLayoutManager linearLayoutManager;
    private ImageUDAdapter adapter;
    /**
     * Local image files shown by the adapter; it is changed in place, each change followed by
     * notifyDataSetChanged, and its size enforces the ten-image cap.
     */
    private List<File> currentList;
    public SelectImgDialog selectImgDialog;
    private TextView upload_TV, fb_TV, fl_TV, sel_TV;
    /**
     * demandFile holds the JSON of the last successful upload and is "" when the current images
     * are not uploaded. fileName is the target path for the next gallery or camera image.
     * currentName is a timestamp fixed in initView, used both for new image paths and for the
     * directory removed in onDestroy.
     */
    private String demandFile = "", fileName = "", currentName = "";
    private TextView p_TV, c_TV, d_TV;
    /**
     * Province, city and district picks; choosing a higher level resets the lower ones in
     * onActivityResult, and publish derives gdArea from them.
     */
    public AllCity.CityCode pcode, ccode, dcode;
    /**
     * Offer flag sent to the server as "1" or "0"; it starts at "1" and switchView flips it.
     */
    private String isOffer = "1";
    private ImageView switchView;
    private MessageDialog backMessage, deletMessage, messageDialog;
    /**
     * Index of the image awaiting delete confirmation, set on long click and reset to -1 after the
     * removal.
     */
    private int positon_delete = -1;
    private TextView sbcontent_TV;
    /**
     * Equipment chosen in EquipmentActivity; sent back to it as the preselection and turned into
     * integer ids for mainEquipment.
     */
    private List<Equipment.Data> ids;
    /**
     * Chosen category; initView gives it an empty name and id so check can treat an empty id as
     * not chosen.
     */
    DemandClass.Data demandClassbean;
    private RelativeLayout startDate_RL, endDate_RL;
    private TextView startDate_TV, endDate_TV;
    /**
     * Dates as "yyyy-MM-dd" strings; the fixed, zero-padded width lets check order them with
     * String.compareTo.
     */
    private String startDate, endDate;
    private DatePickerDialog datePickerDialog;
    /**
     * Shared by showDailog to turn a stored date string back into the picker's initial year, month
     * and day.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    Calendar calendar = Calendar.getInstance();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fbmakexq;
    }

    @Override
    protected void initView() {
        type = getIntent().getStringExtra("type");
        center_TV = (TextView) getView(R.id.center_TV);
        center_TV.setText("发布需求");
        back_LL = (LinearLayout) getView(R.id.back_LL);
        // The back arrow shows the same confirmation as the hardware back key in onKeyDown;
        // backMessage is created further down, which works because the listener only runs after
        // initView returns.
        back_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backMessage.show();
            }
        });
        loading = new LoadingDialog(this, R.style.loading);
        /* 是否退出编写需求 */
        backMessage = new MessageDialog(this, R.style.selectDialog, true);
        backMessage.setMessage("是否退出？");
        backMessage.setYesLister(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is closed before leaving so it is not shown over a finishing
                // activity.
                backMessage.cancel();
                onBackPressed();
            }
        });
        /* 是否删除图片 */
        deletMessage = new MessageDialog(this, R.style.selectDialog, true);
        deletMessage.setMessage("是否删除该图片");
        deletMessage.setYesLister(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deletMessage.cancel();
                // Uses the index stored by the long-click listener; the file is removed from disk
                // and from the list at that position.
                File f = currentList.get(positon_delete);
                if (f != null && f.exists()) {
                    f.delete();
                }
                // The int argument selects remove-by-index, not remove-by-object. The local file
                // is deleted first so it does not linger until onDestroy.
                // The uploaded set no longer matches the images, so they must be uploaded again.
                demandFile = "";
                currentList.remove(positon_delete);
                adapter.notifyDataSetChanged();
                positon_delete = -1;
            }
        });
        /* 发布需求成功 */
        messageDialog = new MessageDialog(this, R.style.selectDialog, true);
        messageDialog.setYesLister(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageDialog.cancel();
                // After a successful publish this opens the demand list with progress "1"; this
                // activity is not finished here.
                Intent i = new Intent(FBMakeXQActivity.this, XQListActivity.class);
                i.putExtra("progress", "1");
                startActivity(i);
            }
        });
        switchView = (ImageView) getView(R.id.switchView);
        switchView.setOnClickListener(this);
        upload_LL = (LinearLayout) getView(R.id.upload_LL);
        title_ET = (EditText) getView(R.id.title_ET);
        description_ET = (EditText) getView(R.id.description_ET);
        term_ET = (EditText) getView(R.id.term_ET);
        payment_ET = (EditText) getView(R.id.payment_ET);
        // DemandClass.Data is an inner class, so it needs an enclosing DemandClass instance to be
        // created.
        demandClassbean = new DemandClass().new Data();
        demandClassbean.name = "";
        demandClassbean.id = "";
        // Computed once per activity instance, so every image taken or picked in this session gets
        // the same name part.
        currentName = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)).toString();
        currentList = new ArrayList<File>();
        image_RV = (RecyclerView) getView(R.id.image_RV);
        linearLayoutManager = new LinearLayoutManager(this);
        // A horizontal strip of thumbnails.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        image_RV.setLayoutManager(linearLayoutManager);
        adapter = new ImageUDAdapter(this, currentList, R.layout.item_imageud);
        image_RV.setAdapter(adapter);
        /* 图片点击事件 */
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                // Sends the absolute path of every image in order, not only the tapped one, with
                // type "path" telling the viewer to load files.
                Intent i = new Intent(FBMakeXQActivity.this, FullScreenImgsActivity.class);
                i.putExtra("type", "path");
                ArrayList<String> pathlist = new ArrayList<String>();
                for (File file : currentList) {
                    pathlist.add(file.getAbsolutePath());
                }
                i.putStringArrayListExtra("list", pathlist);
                startActivity(i);
            }
        });
        /* 图片长点击事件 */
        adapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView parent, View view, int position) {
                // Only records which image to delete; the removal happens when the user confirms
                // in deletMessage.
                positon_delete = position;
                deletMessage.show();
                return false;
            }
        });
        /* 分类 */
        fl_TV = (TextView) getView(R.id.fl_TV);
        fl_TV.setOnClickListener(this);
        /* 选择图片 */
        sel_TV = (TextView) getView(R.id.sel_TV);
        sel_TV.setOnClickListener(this);
        /* 上传图片 */
        upload_TV = (TextView) getView(R.id.upload_TV);
        upload_TV.setOnClickListener(this);
        /* 发需求 */
        fb_TV = (TextView) getView(R.id.fb_TV);
        fb_TV.setOnClickListener(this);
        p_TV = (TextView) getView(R.id.p_TV);
        p_TV.setOnClickListener(this);
        c_TV = (TextView) getView(R.id.c_TV);
        c_TV.setOnClickListener(this);
        d_TV = (TextView) getView(R.id.d_TV);
        d_TV.setOnClickListener(this);
        sbcontent_TV = (TextView) getView(R.id.sbcontent_TV);
        sbcontent_TV.setOnClickListener(this);
        ids = new ArrayList<>();
        startDate_RL = (RelativeLayout) getView(R.id.startDate_RL);
        endDate_RL = (RelativeLayout) getView(R.id.endDate_RL);
        startDate_RL.setOnClickListener(this);
        endDate_RL.setOnClickListener(this);
        startDate_TV = (TextView) getView(R.id.startDate_TV);
        endDate_TV = (TextView) getView(R.id.endDate_TV);
        // Both dates start as today, and because equal strings compare as 0, check refuses to
        // publish until the end date is moved later.
        startDate = DateFormat.format("yyyy-MM-dd", Calendar.getInstance(Locale.CHINA)).toString();
        endDate = DateFormat.format("yyyy-MM-dd", Calendar.getInstance(Locale.CHINA)).toString();
        startDate_TV.setText(DateFormat.format("yyyy-MM-dd", Calendar.getInstance(Locale.CHINA)).toString());
        endDate_TV.setText(DateFormat.format("yyyy-MM-dd", Calendar.getInstance(Locale.CHINA)).toString());


        selectImgDialog = new SelectImgDialog(this, R.style.selectDialog);
        selectImgDialog.setTakephotoListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImgDialog.cancel();
                // The ten-image cap is checked before launching. The camera is given fileName
                // through EXTRA_OUTPUT, so request code 201 reads the photo from that path.
                if (currentList.size() < 10) {
                    fileName = ImagesUtil.getPhotopath(".png", currentName);
                    MsgUtil.showLog("filaname===" + fileName);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    File out = new File(fileName);
                    Uri uri = Uri.fromFile(out);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, 201);
                } else {
                    MsgUtil.showToast(FBMakeXQActivity.this, "最多上传10张！");
                }
            }
        });
        selectImgDialog.setChoosephotoListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImgDialog.cancel();
                if (currentList.size() < 10) {
                    // fileName is set before the gallery opens, so case 200 in onActivityResult
                    // copies the chosen image to this path.
                    fileName = ImagesUtil.getPhotopath(".png", currentName);
                    pickImageFromAlbum();
                } else {
                    MsgUtil.showToast(FBMakeXQActivity.this, "最多上传10张！");
                }
            }
        });
    }

    // 从本地相册选取图片
    public void pickImageFromAlbum() {
        Intent intent = new Intent();
        // ACTION_PICK on external images; the result, under request code 200, carries the chosen
        // image's content uri.
        intent.setAction(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 200);
    }


    public static void delteImageUri(Context context, Uri uri) {
        // Removes the media entry at uri through the given context's content resolver, with no
        // selection filter.
        context.getContentResolver().delete(uri, null, null);
    }

    /**
     * tp 0 edits the start date and any other value edits the end date. The stored string is
     * parsed into the shared calendar so the picker opens on the current value; if parsing fails,
     * no dialog is shown.
     */
    private void showDailog(final int tp) {

        try {
            if (tp == 0) {
                Date date = sdf.parse(startDate);
                calendar.setTime(date);
            } else {
                Date date = sdf.parse(endDate);
                calendar.setTime(date);
            }
            datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    String m;
                    // monthOfYear is zero-based, so a value of 2 becomes "03"; unpadded, "3" would
                    // sort after "10" in the string comparison in check.
                    if (String.valueOf((monthOfYear + 1)).length() < 2) {
                        m = "0" + String.valueOf((monthOfYear + 1));
                    } else {
                        m = String.valueOf((monthOfYear + 1));
                    }
                    // 日也补零，保证日期字符串可按字典序比较
                    String d;
                    if (Integer.toString(dayOfMonth).length() < 2) {
                        d = "0" + Integer.toString(dayOfMonth);
                    } else {
                        d = Integer.toString(dayOfMonth);
                    }
                    // The tp captured by the listener decides which field and label receive the
                    // result.
                    if (tp == 0) {
                        startDate = String.valueOf(year) + "-" + m + "-" + d;
                        startDate_TV.setText(startDate);
                    } else {
                        endDate = String.valueOf(year) + "-" + m + "-" + d;
                        endDate_TV.setText(endDate);
                    }

                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
            // Keeps the soft keyboard hidden while the picker is shown.
            datePickerDialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs only if images are still listed; it removes the directory named by
        // SDUtil.getSDPath() plus currentName, the same name passed to getPhotopath for each
        // image.
        if (currentList.size() > 0) {
            /* 删除本地图片 */
            ImagesUtil.deleteDir(new File(SDUtil.getSDPath() + currentName));
        }
    }

    private void upload() {
        // The list is copied into an array for the multipart request, each file sent under the
        // part name "file".
        File[] files = new File[currentList.size()];
        currentList.toArray(files);
        try {
            OkHttpClientManager.getInstance().postAsyn("/api/upload", new OkHttpClientManager.ResultCallback<Upload>() {
                @Override
                public void onError(Res res) {
                    // Both callbacks clear the inherited isloading flag and close the loading
                    // dialog that onClick showed before calling upload; a "4011" code also opens
                    // LoginActivity.
                    isloading = false;
                    loading.cancel();
                    MsgUtil.showToast(FBMakeXQActivity.this, res.msg);
                    if (res.sc.equals("4011")) {
                        startActivity(new Intent(FBMakeXQActivity.this, LoginActivity.class));
                    }
                }

                @Override
                public void onResponse(Upload response) {
                    isloading = false;
                    loading.cancel();
                    if (!response.sc.equals("200")) {
                        MsgUtil.showToast(FBMakeXQActivity.this, response.msg);
                    } else {
                        // demandFile is set here and emptied when images are added or deleted, so
                        // check() refuses to publish until the current images are uploaded.
                        demandFile = new Gson().toJson(response.data);
                        MsgUtil.showLog("json===========" + demandFile);
                        MsgUtil.showToast(FBMakeXQActivity.this, "上传成功！");
                    }
                }
            }, files, new String[]{"file"}, tag);
        } catch (IOException e) {
            // An IOException here is thrown while the request is being built, so the same reset as
            // in the callbacks is done and the user is told the file failed.
            e.printStackTrace();
            isloading = false;
            loading.cancel();
            MsgUtil.showToast(FBMakeXQActivity.this, "文件错误");
        }
    }

    /* 发布需求 */
    public void publish() {
        // IdentityHashMap compares keys by reference; each key here is a distinct literal put
        // once, so lookups behave as in a regular map.
        Map<String, Object> param = new IdentityHashMap<>();
        param.put("title", title_ET.getText().toString().trim());
        param.put("description", description_ET.getText().toString().trim());
        param.put("type", type);
        param.put("demandClass", demandClassbean.id);
        param.put("term", term_ET.getText().toString().trim());
        param.put("payment", payment_ET.getText().toString().trim());
        param.put("demandFile", demandFile);
        param.put("isOffer", isOffer);
        /* 区域 */
        HashMap<String, String> map = new HashMap<>();
        // Later puts overwrite earlier ones, so the most specific chosen level wins. For example,
        // province P, city C and district D send D's adcode, while a district named "全部" (all)
        // sends C's adcode instead. check requires all three before publish runs from fb_TV.
        if (pcode != null)
            map.put("gdArea", pcode.adcode);
        if (ccode != null)
            map.put("gdArea", ccode.adcode);
        if (dcode != null) {
            if (dcode.name.equals("全部")) {
                map.put("gdArea", ccode.adcode);
            } else {
                map.put("gdArea", dcode.adcode);
            }
        }
        // If no level was chosen, map.get returns null and gdArea is sent as null.
        param.put("gdArea", map.get("gdArea"));
        /* 主营业务 */
        List<Integer> id_list = new ArrayList<>();
        // Each equipment id string is parsed to an int; a non-numeric id throws
        // NumberFormatException out of publish.
        for (int i = 0; i < ids.size(); i++) {
            MsgUtil.showLog("======ids.get(i).id==============" + ids.get(i).id);
            id_list.add(Integer.parseInt(ids.get(i).id));
        }
        // mainEquipment is left out of the request entirely when no equipment is chosen.
        if (id_list != null && id_list.size() > 0)
            param.put("mainEquipment", id_list);
        param.put("startDate", startDate);
        param.put("endDate", endDate);
        // User id and token come from ShareUtils and go with the demand fields.
        param.put("userId", ShareUtils.getUserId(this));
        param.put("token", ShareUtils.getToken(this));
        OkHttpClientManager.getInstance().postAsyn("/api/demand/publish", new OkHttpClientManager.ResultCallback<Res>() {
            @Override
            public void onError(Res res) {
                isloading = false;
                loading.cancel();
                MsgUtil.showToast(FBMakeXQActivity.this, res.msg);
                if (res.sc.equals("4011")) {
                    startActivity(new Intent(FBMakeXQActivity.this, LoginActivity.class));
                }
            }

            @Override
            public void onResponse(Res response) {
                isloading = false;
                loading.cancel();
                // Only sc "200" counts as success and shows the success dialog; any other code
                // shows the server message.
                if (!response.sc.equals("200")) {
                    MsgUtil.showToast(FBMakeXQActivity.this, response.msg);
                } else {
                    messageDialog.setMessage("恭喜你，已发布成功！");
                    messageDialog.show();
                }
            }
        }, tag, param);
    }

    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()) {
            case R.id.p_TV:
                // Opens the province list (type "1") with the current name as preselection; the
                // result comes back under request code 1.
                i = new Intent(this, AearListActivity.class);
                if (pcode != null)
                    i.putExtra("name", pcode.name);
                i.putExtra("type", "1");
                startActivityForResult(i, 1);
                break;
            case R.id.c_TV:
                // The city list needs a province, whose adcode is passed as "code" so the list can
                // show its cities.
                if (pcode != null) {
                    Intent c = new Intent(FBMakeXQActivity.this, AearListActivity.class);
                    if (ccode != null)
                        c.putExtra("name", ccode.name);
                    c.putExtra("code", pcode.adcode);
                    c.putExtra("type", "2");
                    startActivityForResult(c, 2);
                } else {
                    MsgUtil.showToast(FBMakeXQActivity.this, "请先选择省份");
                }
                break;
            case R.id.d_TV:
                // The district list needs both a province and a city; the city adcode is passed as
                // "code".
                if (pcode == null) {
                    MsgUtil.showToast(FBMakeXQActivity.this, "请先选择省份");
                } else if (ccode == null) {
                    MsgUtil.showToast(FBMakeXQActivity.this, "请先选择城市");
                } else {
                    Intent d = new Intent(FBMakeXQActivity.this, AearListActivity.class);
                    if (dcode != null)
                        d.putExtra("name", dcode.name);
                    d.putExtra("code", ccode.adcode);
                    d.putExtra("type", "3");
                    startActivityForResult(d, 3);
                }
                break;
            /* 切换 */
            case R.id.switchView:
                // Flips isOffer between "0" and "1" and shows the matching switch image.
                if (isOffer.equals("0")) {
                    switchView.setImageResource(R.drawable.ios7_switch_on);
                    isOffer = "1";
                } else {
                    switchView.setImageResource(R.drawable.ios7_switch_off);
                    isOffer = "0";
                }
                break;
            /* 上传 */
            case R.id.upload_TV:
                // Upload runs only if images exist; the loading dialog shown here is closed by
                // upload's callbacks or its catch block.
                if (currentList.size() > 0) {
                    loading.show();
                    upload();
                } else {
                    MsgUtil.showToast(FBMakeXQActivity.this, "请先选择图片");
                }
                break;
            /* 选择图片 */
            case R.id.sel_TV:
                // The image source dialog opens only when SDUtil reports a memory card.
                if (SDUtil.isHasSdcard()) {
                    selectImgDialog.show();
                } else {
                    MsgUtil.showToast(FBMakeXQActivity.this, "请插入内存卡");
                }
                break;
            /* 发需求 */
            case R.id.fb_TV:
                // publish runs only after check passes, and the loading dialog is closed by
                // publish's callbacks.
                if (check()) {
                    loading.show();
                    publish();
                }
                break;
            /* 分类 */
            case R.id.fl_TV:
                // The current category is passed as the preselection; the choice returns under
                // request code 5 as "demandClassbean".
                Intent fl = new Intent(FBMakeXQActivity.this, DemandClassActivity.class);
                fl.putExtra("type", type);
                fl.putExtra("demandClassbean", demandClassbean);
                startActivityForResult(fl, 5);
                break;
            case R.id.sbcontent_TV:
                Intent k = new Intent(FBMakeXQActivity.this, EquipmentActivity.class);
                k.putExtra("type", type);
                // The cast lets ids go into the intent as a Serializable extra; the list returned
                // under request code 4 replaces it.
                k.putExtra("ids", (Serializable) ids);
                startActivityForResult(k, 4);
                break;
            case R.id.startDate_RL:
                // 0 edits the start date, 1 edits the end date.
                showDailog(0);
                break;
            case R.id.endDate_RL:
                showDailog(1);
                break;
            default:
                break;
        }


    }

    /**
     * Stops at the first failing rule and shows its toast, so the order below decides which
     * message appears. The image rule requires an upload after the last image change. The date
     * rule requires the start to be strictly before the end.
     */
    private boolean check() {
        if (StringUtil.isEmpty(title_ET)) {
            MsgUtil.showToast(FBMakeXQActivity.this, "标题不能为空");
        } else if (StringUtil.isEmpty(description_ET)) {
            MsgUtil.showToast(FBMakeXQActivity.this, "请输入数量、故障描述");
        } else if (demandClassbean.id.equals("")) {
            MsgUtil.showToast(FBMakeXQActivity.this, "请选择分类");
        } else if (StringUtil.isEmpty(term_ET)) {
            MsgUtil.showToast(FBMakeXQActivity.this, "请输入交期天数");
        } else if (StringUtil.isEmpty(payment_ET)) {
            MsgUtil.showToast(FBMakeXQActivity.this, "请输入付款期限");
        } else if (demandFile == null || demandFile.equals("")) {
            MsgUtil.showToast(FBMakeXQActivity.this, "请选择图片，并确定上传！");
        } else if (pcode == null) {
            MsgUtil.showToast(FBMakeXQActivity.this, "请先选择省份");
        } else if (ccode == null) {
            MsgUtil.showToast(FBMakeXQActivity.this, "请先选择城市");
        } else if (dcode == null) {
            MsgUtil.showToast(FBMakeXQActivity.this, "请先选择区域");
        } else if (StringUtil.isEmpty(sbcontent_TV.getText().toString())) {
            MsgUtil.showToast(FBMakeXQActivity.this, "请选择主营业务");
        } else if (startDate.compareTo(endDate) >= 0) {
            MsgUtil.showToast(FBMakeXQActivity.this, "结束日期大于开始日期！");
        } else {
            return true;
        }
        return false;
    }

    /* 返回 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 1 to 5 are handled only on RESULT_OK; the image codes 200 and 201 are
        // handled in the switch below, outside this check.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // A new province clears city and district and puts back their placeholder labels,
                // since those picks belonged to the old province.
                pcode = (AllCity.CityCode) data.getExtras().get("data");
                p_TV.setText(pcode.name);
                ccode = null;
                c_TV.setText("城市");
                dcode = null;
                d_TV.setText("区域");
            } else if (requestCode == 2) {
                // A new city clears the district pick for the same reason.
                ccode = (AllCity.CityCode) data.getExtras().get("data");
                c_TV.setText(ccode.name);
                dcode = null;
                d_TV.setText("区域");
            } else if (requestCode == 3) {
                dcode = (AllCity.CityCode) data.getExtras().get("data");
                d_TV.setText(dcode.name);
            } else if (requestCode == 4) {
                // Joins the names with commas and trims the last one: ["A", "B"] builds "A,B," and
                // becomes "A,B". A null or empty list leaves the label unchanged.
                ids = (List<Equipment.Data>) data.getExtras().get("ids");
                if (ids != null && ids.size() > 0) {
                    StringBuffer all = new StringBuffer("");
                    for (int i = 0; i < ids.size(); i++) {
                        all.append(ids.get(i).name + ",");
                    }
                    String al = all.toString();
                    if (al.charAt(al.length() - 1) == ',')
                        al = al.substring(0, al.length() - 1);
                    sbcontent_TV.setText(al);
                }
            } else if (requestCode == 5) {
                demandClassbean = (DemandClass.Data) data.getExtras().get("demandClassbean");
                fl_TV.setText(demandClassbean.name);
            }
        }
        switch (requestCode) {
            //图册
            case 200:
                // On RESULT_CANCELED data is null, so the method returns before reading it.
                if (resultCode == RESULT_CANCELED) {       //选择相片时候取消选择的回调方法
                    Toast.makeText(FBMakeXQActivity.this, "点击取消从相册选择", Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    // The chosen image is copied to fileName and compressed in place; if
                    // compression fails the uncompressed copy is still added, but any other
                    // exception skips adding it.
                    Uri imageUri = data.getData();
                    File file = ImagesUtil.getFileFromMediaUri(FBMakeXQActivity.this, imageUri);
                    ImagesUtil.copyFile(file, fileName);
                    //压缩图片
                    try {
                        ImagesUtil.compressImage(fileName, fileName, 300);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    File picture = new File(fileName);
                    // Clearing demandFile forces a new upload before check lets the demand be
                    // published.
                    demandFile = "";
                    currentList.add(picture);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            //相机
            case 201:
                // The camera has already written to fileName through EXTRA_OUTPUT, so the photo is
                // compressed there and added like a gallery image.
                if (resultCode == RESULT_CANCELED) {       //取消拍照时不添加图片
                    break;
                }
                //压缩图片
                try {
                    ImagesUtil.compressImage(fileName, fileName, 300);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                File picture = new File(fileName);
                demandFile = "";
                currentList.add(picture);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // Back key presses are consumed and show the exit confirmation; every other key goes to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            backMessage.show();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
