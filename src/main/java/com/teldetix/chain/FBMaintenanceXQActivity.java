/*
 * Drives a form for publishing an equipment maintenance demand. The user fills text fields, picks
 * a category, main equipment, a province, city and district, and a start and end date, and
 * attaches up to ten images. Child screens are started for results: codes 1–5 cover the three area
 * levels, the equipment and the category, 200 is the album and 201 is the camera. onActivityResult
 * writes each choice into fields that check and publish read later. Images must be sent through
 * upload first, which stores the server's file data in demandFile. Only after check passes does
 * publish post everything, and success opens the demand list.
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
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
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

public class FBMaintenanceXQActivity extends BaseActivity implements
		OnClickListener {
	private LinearLayout back_LL;
	private TextView center_TV;
	private EditText title_ET;
	private EditText description_ET;
	private TextView fl_TV;
	private TextView upload_TV;
	private TextView p_TV;
	private TextView c_TV;
	private TextView d_TV;
	private TextView sbcontent_TV;
	/**
	 * Target path of the image being added; it is set just before each camera or album intent and
	 * read back in onActivityResult for codes 200 and 201.
	 */
	private String fileName = "";
	private TextView sel_TV;
	private List<File> currentList;
	private RecyclerView image_RV;
	private ImageUDAdapter adapter;
	private MessageDialog deletMessage;
	private LinearLayoutManager linearLayoutManager;

	private MessageDialog backMessage;
	private Uri imageUri;
	/**
	 * Timestamp taken once in initView and passed to ImagesUtil.getPhotopath; onDestroy deletes
	 * the SD folder with this name.
	 */
	private String currentName = "";
	/**
	 * Index of the image chosen by long press; it stays -1 while no delete is pending.
	 */
	private int positon_delete = -1;
	private TextView fb_TV;
	DemandClass.Data demandClassbean;

	private LoadingDialog loading;
	private MessageDialog messageDialog;
	/**
	 * JSON of the last successful upload response; check blocks publishing while it is empty, and
	 * adding or deleting an image resets it.
	 */
	private String demandFile="";
	
	private EditText brand_ET;
	private EditText kinds_ET;
	private EditText life_ET;
	
	/**
	 * Selected main equipment returned by EquipmentActivity; publish sends their ids parsed as
	 * integers.
	 */
	private List<Equipment.Data> ids;
	private RelativeLayout startDate_RL;
	private RelativeLayout endDate_RL;
	private TextView startDate_TV;
	private TextView endDate_TV;
	/**
	 * Both dates are kept as zero-padded yyyy-MM-dd strings so that check can order them with a
	 * plain string comparison.
	 */
	private String startDate;
	private String endDate;
	
	public SelectImgDialog selectImgDialog;
	/**
	 * Shared parser and calendar that showDailog uses to open the picker on the currently stored
	 * date.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	Calendar calendar = Calendar.getInstance();
	private DatePickerDialog datePickerDialog;
	

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_fbmaintenance;
	}

	@Override
	protected void initView() {
		center_TV = (TextView) getView(R.id.center_TV);
		center_TV.setText("发布需求");
		back_LL = (LinearLayout) getView(R.id.back_LL);
		back_LL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back arrow only asks for confirmation; leaving happens in backMessage's yes
				// handler.
				backMessage.show();
			}
		});

		loading = new LoadingDialog(this, R.style.loading);
		backMessage = new MessageDialog(this, R.style.selectDialog, true);
		backMessage.setMessage("是否退出？");
		backMessage.setYesLister(new OnClickListener() {

			@Override
			public void onClick(View view) {
				backMessage.cancel();
				// Calling onBackPressed directly closes the screen without passing back through
				// onKeyDown, so the confirmation dialog does not reappear.
				onBackPressed();
			}
		});

		title_ET = (EditText) getView(R.id.title_ET);
		description_ET = (EditText) getView(R.id.description_ET);
		
		brand_ET=(EditText) getView(R.id.brand_ET);
		kinds_ET=(EditText) getView(R.id.kinds_ET);
		life_ET=(EditText) getView(R.id.life_ET);

		deletMessage = new MessageDialog(this, R.style.selectDialog, true);
		deletMessage.setMessage("是否删除该图片");
		deletMessage.setYesLister(new OnClickListener() {

			@Override
			public void onClick(View view) {
				deletMessage.cancel();
				// Removes the file from disk as well as from the list, since each image is a
				// private copy under currentName.
				File f = currentList.get(positon_delete);
				if (f != null && f.exists()) {
					f.delete();
				}

				// The uploaded set no longer matches the images, so they must be uploaded again.
				demandFile = "";
				currentList.remove(positon_delete);
				adapter.notifyDataSetChanged();
				positon_delete = -1;
			}
		});

		messageDialog = new MessageDialog(this, R.style.selectDialog, true);
		messageDialog.setMessage("恭喜你，发布成功！");
		messageDialog.setYesLister(new OnClickListener() {

			@Override
			public void onClick(View view) {
				messageDialog.cancel();
				// Opens the demand list with progress "1" after a successful publish.
				Intent i=new Intent(FBMaintenanceXQActivity.this,XQListActivity.class);
				i.putExtra("progress", "1");
				startActivity(i);
			}
		});

		// Starts with an empty id so that check can detect that no category has been chosen yet.
		demandClassbean = new DemandClass().new Data();
		demandClassbean.name = "";
		demandClassbean.id = "";

		DateFormat format = new DateFormat();
		// Taken once per screen, so every photo and album copy of this session lands under the
		// same name.
		currentName = format.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA))
				.toString();

		currentList = new ArrayList<File>();
		image_RV = (RecyclerView) getView(R.id.image_RV);
		linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		image_RV.setLayoutManager(linearLayoutManager);
		// The adapter shares currentList, so each add or remove must be followed by
		// notifyDataSetChanged.
		adapter = new ImageUDAdapter(FBMaintenanceXQActivity.this, currentList,
				R.layout.item_imageud);
		image_RV.setAdapter(adapter);
		adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(RecyclerView parent, View view, int position) {
				Intent i = new Intent(FBMaintenanceXQActivity.this,
						FullScreenImgsActivity.class);
				i.putExtra("type", "path");
				// Passes absolute paths of all images, not just the tapped one, to the full-screen
				// viewer.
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
			public boolean onItemLongClick(RecyclerView parent, View view,
					int position) {
				// Remembers the index for deletMessage's yes handler, which removes exactly this
				// position.
				positon_delete = position;
				deletMessage.show();
				return false;
			}
		});

		fl_TV = (TextView) getView(R.id.fl_TV);
		fl_TV.setOnClickListener(this);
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
		sbcontent_TV = (TextView) getView(R.id.sbcontent_TV);
		sbcontent_TV.setOnClickListener(this);
		
		ids=new ArrayList<Equipment.Data>();
		
		startDate_RL=(RelativeLayout) getView(R.id.startDate_RL);
		endDate_RL=(RelativeLayout) getView(R.id.endDate_RL);
		startDate_RL.setOnClickListener(this);
		endDate_RL.setOnClickListener(this);
		startDate_TV=(TextView) getView(R.id.startDate_TV);
		endDate_TV=(TextView) getView(R.id.endDate_TV);
		
		// Both dates default to today, so an untouched form fails check's start-before-end rule
		// until the user moves one of them.
		startDate = DateFormat.format("yyyy-MM-dd",
				Calendar.getInstance(Locale.CHINA)).toString();
		endDate = DateFormat.format("yyyy-MM-dd",
				Calendar.getInstance(Locale.CHINA)).toString();
		startDate_TV.setText(format.format("yyyy-MM-dd",
				Calendar.getInstance(Locale.CHINA)).toString());
		endDate_TV.setText(format.format("yyyy-MM-dd",
				Calendar.getInstance(Locale.CHINA)).toString());
		
		
		selectImgDialog = new SelectImgDialog(this, R.style.selectDialog);
		selectImgDialog.setTakephotoListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectImgDialog.cancel();
				// Caps the attachments at ten; the same limit is applied on the album path below.
				if (currentList.size() < 10) {
					// The camera writes straight to this path through EXTRA_OUTPUT, and case 201
					// later reads the image from there.
					fileName = ImagesUtil.getPhotopath(".png",currentName);
					MsgUtil.showLog("filaname===" + fileName);
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
					File out = new File(fileName);
					Uri uri = Uri.fromFile(out);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							uri);
					startActivityForResult(intent, 201);
				} else {
					MsgUtil.showToast(FBMaintenanceXQActivity.this, "最多上传10张！");
				}
			}
		});
		selectImgDialog.setChoosephotoListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectImgDialog.cancel();
				if (currentList.size() < 10) {
					// For the album the path is only reserved here; case 200 copies the picked
					// file into it.
					fileName = ImagesUtil.getPhotopath(".png",currentName);
					pickImageFromAlbum();

				} else {
					MsgUtil.showToast(FBMaintenanceXQActivity.this, "最多上传10张！");
				}

			}
		});

	}

	// 调用系统相册选择图片
	public void pickImageFromAlbum() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, 200);
	}

	/**
	 * 根据Uri删除图片
	 * 
	 * @param uri
	 */
	public static void delteImageUri(Context context, Uri uri) {
		context.getContentResolver().delete(uri, null, null);

	}

	/**
	 * tp 0 edits the start date and any other value edits the end date. The picker opens on the
	 * stored date, and a parse failure is only logged, so no dialog appears.
	 */
	private void showDailog(final int tp) {
		try {
			if(tp==0){
				Date date = sdf.parse(startDate);
				calendar.setTime(date);
			}else{
				Date date = sdf.parse(endDate);
				calendar.setTime(date);
			}
			
			datePickerDialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {// 时间选择器布局设置日期
							String m;
							// DatePicker months are zero-based, so 1 is added before zero-padding;
							// for example monthOfYear 2 gives "03", and dayOfMonth 5 gives "05".
							if (String.valueOf(monthOfYear + 1).length()<2) {
								m = "0" + String.valueOf(monthOfYear + 1);
							}else{
								m = String.valueOf(monthOfYear + 1);
							}
							String d;
							if (Integer.toString(dayOfMonth).length()<2) {
								d = "0" + Integer.toString(dayOfMonth);
							}else{
								d = Integer.toString(dayOfMonth);
							}
							// Updates the field and its label together, keeping the string that
							// check compares in step with what the user sees.
							if(tp==0){
								startDate = (String.valueOf(year) + "-" + m + "-"+ d);
								startDate_TV.setText(startDate);
							}else{
								endDate = (String.valueOf(year) + "-" + m + "-"+ d);
								endDate_TV.setText(endDate);
							}
						}
					}, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			datePickerDialog.show();
			datePickerDialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the session's image folder only if at least one image was added.
		if (currentList.size() > 0) {
			ImagesUtil.deleteDir((new File(SDUtil.getSDPath() + currentName)));
		}
	}

	/**
	 * Sends every current image in one request under the form field "file". The result is kept
	 * only on a "200" status; other outcomes leave demandFile unchanged.
	 */
	private void upload() {
		File[] files = new File[currentList.size()];
		currentList.toArray(files);
		try {

			OkHttpClientManager.getInstance().postAsyn("/api/upload",
					new OkHttpClientManager.ResultCallback<Upload>() {

						@Override
						public void onError(Res res) {
							isloading = false;
							loading.cancel();
							MsgUtil.showToast(FBMaintenanceXQActivity.this, res.msg);
							// Status "4011" sends the user to the login screen in addition to
							// showing the message.
							if (res.sc.equals("4011")) {
								startActivity(new Intent(
										FBMaintenanceXQActivity.this,
										LoginActivity.class));
							}
						}

						@Override
						public void onResponse(Upload response) {
							isloading = false;
							loading.cancel();
							if (!response.sc.equals("200")) {
								MsgUtil.showToast(FBMaintenanceXQActivity.this, response.msg);
							} else {
								// Serialises the returned file data to JSON; publish later sends
								// it as the demandFile value.
								demandFile = new Gson().toJson(response.data);
								MsgUtil.showLog("json===========" + demandFile);
								MsgUtil.showToast(FBMaintenanceXQActivity.this, "上传成功！");
							}

						}

					}, files, new String[] { "file" }, tag);

		} catch (IOException e) {
			e.printStackTrace();
			isloading = false;
			loading.cancel();
			MsgUtil.showToast(this, "文件错误");
		}
	}

	/**
	 * Area choices returned by AearListActivity; selecting one level clears the levels below it in
	 * onActivityResult.
	 */
	public AllCity.CityCode pcode;
	public AllCity.CityCode ccode;
	public AllCity.CityCode dcode;
	public void publish(){

		// Collects every form value for a single asynchronous post to the publish endpoint.
		Map<String, Object> param = new IdentityHashMap<String, Object>();
		param.put("title", title_ET.getText().toString().trim());
		param.put("description", description_ET.getText().toString().trim());
		param.put("type", "2");
		param.put("demandClass", demandClassbean.id);
		param.put("demandFile",demandFile);
		
		param.put("brand", brand_ET.getText().toString().trim());
		param.put("kinds", kinds_ET.getText().toString().trim());
		param.put("life", life_ET.getText().toString().trim());
		
		HashMap<String,String> map = new HashMap<String,String>();
		
		// Each later level overwrites gdArea, so the most specific choice wins: province, then
		// city, then district.
		if(pcode!=null){
		map.put("gdArea", pcode.adcode);
		}
		
		if(ccode!=null){
		map.put("gdArea", ccode.adcode);
		}
		
		if(dcode!=null){
			// A district named "全部" falls back to the city code, so the demand covers the whole
			// city.
			if(dcode.name.equals("全部")){
				map.put("gdArea", ccode.adcode);
			}else{
				map.put("gdArea", dcode.adcode);
			}
		}
		param.put("gdArea", map.get("gdArea"));
		
		
		// Equipment ids arrive as strings and are parsed here; mainEquipment is sent only when at
		// least one item is chosen.
		List<Integer> id_list = new ArrayList<Integer>();
		for(int i=0;i<ids.size();i++){
			MsgUtil.showLog("======ids.get(i).id=============="+ids.get(i).id);
			id_list.add(Integer.parseInt(ids.get(i).id));
		}
		
		if(id_list!=null && id_list.size()>0){
			param.put("mainEquipment", id_list);
		}
		
        param.put("startDate", startDate);
        param.put("endDate", endDate);
        
		// User id and token are read from stored preferences on every publish.
		param.put("userId", ShareUtils.getUserId(this));
		param.put("token", ShareUtils.getToken(this));

		OkHttpClientManager.getInstance().postAsyn("/api/demand/publish",
				new OkHttpClientManager.ResultCallback<Res>() {
					@Override
					public void onError(Res res) {
						isloading = false;
						loading.cancel();
						MsgUtil.showToast(FBMaintenanceXQActivity.this, res.msg);
						if (res.sc.equals("4011")) {
							startActivity(new Intent(
									FBMaintenanceXQActivity.this,
									LoginActivity.class));
						}
					}

					@Override
					public void onResponse(Res response) {
						isloading = false;
						loading.cancel();
						if (!response.sc.equals("200")) {
							MsgUtil.showToast(FBMaintenanceXQActivity.this, response.msg);
						} else {
							messageDialog.show();
						}
					}

				}, tag, param);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Province picker, request code 1; the current name is passed so the list can show the
		// existing choice.
		case R.id.p_TV:
			Intent i = new Intent(this, AearListActivity.class);
			if (pcode != null) {
				i.putExtra("name", pcode.name);
			}
			i.putExtra("type", "1");
			startActivityForResult(i, 1);
			break;

		// The city list needs the province code, so it opens only after a province is set.
		case R.id.c_TV:
			if (pcode != null) {
				Intent c=new Intent(this, AearListActivity.class);
				if (ccode != null) {
					c.putExtra("name", ccode.name);
				}
				c.putExtra("code", pcode.adcode);
				c.putExtra("type", "2");
				startActivityForResult(c, 2);
			}else{
				MsgUtil.showToast(this, "请先选择省份");
			}
			break;

		// The district list needs the city code, so both higher levels must be set first.
		case R.id.d_TV:
			if (pcode == null) {
				MsgUtil.showToast(this, "请先选择省份");
			}else if(ccode == null){
				MsgUtil.showToast(this, "请先选择城市");
			}else{
				Intent d=new Intent(this, AearListActivity.class);
				if (dcode != null) {
					d.putExtra("name", dcode.name);
				}
				d.putExtra("code", ccode.adcode);
				d.putExtra("type", "3");
				startActivityForResult(d, 3);
			}

			break;

		case R.id.upload_TV:
			// Uploading with no images only shows a hint; with images, loading is shown here and
			// closed by upload's callbacks.
			if (currentList.size() > 0) {
				loading.show();
				upload();
			} else {
				MsgUtil.showToast(this, "请先选择图片");
			}
			break;
		case R.id.sel_TV:
			// Both image sources write under the SD card path, so the dialog opens only when a
			// card is present.
			if (SDUtil.isHasSdcard()) {
				selectImgDialog.show();
			} else {
				MsgUtil.showToast(this, "请插入内存卡");
			}

			break;

		case R.id.fb_TV:
			// isloading is set before the request and cleared in every publish callback.
			if (check()) {
				loading.show();
				isloading = true;
				publish();
			}

			break;

		case R.id.fl_TV:
			Intent fl = new Intent(this, DemandClassActivity.class);
			fl.putExtra("type", "2");
			// Passes the current category so DemandClassActivity can show it; the choice comes
			// back under request code 5.
			fl.putExtra("demandClassbean", demandClassbean);
			startActivityForResult(fl, 5);
			break;
			
		case R.id.sbcontent_TV:
			Intent k = new Intent(this, EquipmentActivity.class);
			k.putExtra("type", "2");
			// Casts to Serializable so the current selection can travel in the intent; it comes
			// back under request code 4.
			k.putExtra("ids", (Serializable) ids);
			startActivityForResult(k, 4);
			break;
			
		case R.id.startDate_RL:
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
	 * Checks run in a fixed order and only the first failure is shown. Images must already be
	 * uploaded before the area, equipment and date checks are reached.
	 */
	private boolean check() {
		if (StringUtil.isEmpty(title_ET)) {
			MsgUtil.showToast(this, "标题不能为空");
			return false;
		} else {
			if (demandClassbean.id.equals("")) {
				MsgUtil.showToast(this, "请选择分类");
				return false;
			}else if (StringUtil.isEmpty(brand_ET)) {
				MsgUtil.showToast(this, "请输入品牌");
				return false;
			}else if (StringUtil.isEmpty(kinds_ET)) {
				MsgUtil.showToast(this, "请输入型号");
				return false;
			}else if (StringUtil.isEmpty(life_ET)) {
				MsgUtil.showToast(this, "请输入使用年限");
				return false;
			}else if (StringUtil.isEmpty(description_ET)) {
				MsgUtil.showToast(this, "请输入数量、故障描述");
				return false;
			} else {
				if(demandFile==null || demandFile.equals("")){
					MsgUtil.showToast(this, "请选择图片，并确定上传！");
					return false;
				}else{
					if(pcode==null){
						MsgUtil.showToast(this, "请先选择省份");
						return false;
					}
					if(ccode==null){
						MsgUtil.showToast(this, "请先选择城市");
						return false;
					}
					if(dcode==null){
						MsgUtil.showToast(this, "请先选择区域");
						return false;
					}
					if (StringUtil.isEmpty(sbcontent_TV.getText().toString())) {
						MsgUtil.showToast(this, "请选择主营业务");
						return false;
					}
					// Lexical order equals date order for yyyy-MM-dd. Equal dates also fail, so
					// the end must fall at least one day after the start.
					if(startDate.compareTo(endDate)>=0){
						MsgUtil.showToast(this, "结束日期大于开始日期！");
						return false;
					}
				}
			}
		}

		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the current selection untouched.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				// A new province makes the old city and district invalid, so both are cleared and
				// their labels reset.
				pcode = (AllCity.CityCode) data.getExtras().get("data");
				p_TV.setText(pcode.name);
				ccode=null;
				c_TV.setText("城市");
				dcode=null;
				d_TV.setText("区域");
			} else if (requestCode == 2) {
				// A new city invalidates the district in the same way.
				ccode = (AllCity.CityCode) data.getExtras().get("data");
				c_TV.setText(ccode.name);
				dcode=null;
				d_TV.setText("区域");
			} else if (requestCode == 3) {
				dcode = (AllCity.CityCode) data.getExtras().get("data");
				d_TV.setText(dcode.name);
			} else if (requestCode == 4) {
				// Builds a comma-joined label; for example names A and B give "A,B," and the
				// trailing comma is then cut to leave "A,B". An empty or null result leaves the
				// old label in place.
				ids=(List<Equipment.Data>) data.getExtras().get("ids");
	            if(ids!=null && ids.size()>0){
	            	StringBuffer all = new StringBuffer("");
	            	for(int i=0;i<ids.size();i++){
	            		all.append(ids.get(i).name+",");
	            	}
	            	String al=all.toString();
	            	
	            	if (al.charAt(al.length() - 1) == ',') {
	            		al=al.substring(0, al.length()-1);
					}
	            	sbcontent_TV.setText(al);
	            }
			} else if (requestCode == 5) {
				demandClassbean = (DemandClass.Data) data.getExtras().get(
						"demandClassbean");
				fl_TV.setText(demandClassbean.name);
			}
		}

		// Image results are handled in a separate switch because a cancelled result still needs
		// handling here.
		switch (requestCode) {
		case 200:
			if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "点击取消从相册选择", Toast.LENGTH_LONG).show();
			} else {
				try {

					// Copies the picked media file into fileName so that later compression and
					// deletion touch only the private copy, not the gallery original.
					Uri imageUri = data.getData();
					File file = ImagesUtil.getFileFromMediaUri(this, imageUri);
					ImagesUtil.copyFile(file, fileName);
					try {
						ImagesUtil.compressImage(fileName, fileName, 300);
					} catch (IOException e) {
						e.printStackTrace();
					}
					File image = new File(fileName);
					// Any new image makes the last upload stale, so the user must upload again
					// before publishing.
					demandFile = "";
					currentList.add(image);
					adapter.notifyDataSetChanged();

				} catch (Exception e) {
					// A failed copy or lookup is only logged, and no image is added to the list.
					e.printStackTrace();
				}

			}
			break;

		case 201:
			// 拍照被取消时没有生成图片
			if (resultCode == RESULT_CANCELED) {
				break;
			}
			try {
				// A compression failure is logged and the file is still added as captured.
				ImagesUtil.compressImage(fileName, fileName, 300);
			} catch (IOException e) {
				e.printStackTrace();
			}

			File image = new File(fileName);
			demandFile = "";
			currentList.add(image);
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}

	}
	
	/**
	 * 监听后退键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Intercepts only the key-down of back and consumes it, so the confirmation dialog
		// replaces the default close.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			backMessage.show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
