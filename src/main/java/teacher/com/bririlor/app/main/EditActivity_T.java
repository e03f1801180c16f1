/*
 * Loads a form definition and its stored values from the server, shows each input as a row of a
 * list, and posts the edited values back to save the record or to delete it. onCreate reads the
 * intent extras and then calls getData, which may first fetch a category and then always fetches
 * the inputs and values. The list adapter and the save handler share two pieces of state:
 * dataList, the input definitions, and dataMap, the current values keyed by input id. Each row's
 * listener writes its edits into both, and the save button reads them back to build the request
 * parameters.
 */
package teacher.com.bririlor.app.main;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bririlor.app.R;
import com.bririlor.app.base.BaseActivity;
import com.bririlor.app.bean.student.BaseData;
import com.bririlor.app.bean.student.CategoryProgressEntity;
import com.bririlor.app.bean.student.CategoryProgressListData;
import com.bririlor.app.bean.student.DataListListData;
import com.bririlor.app.bean.student.HeadEntity;
import com.bririlor.app.bean.student.InputEntity;
import com.bririlor.app.bean.student.InputListData;
import com.bririlor.app.bean.student.OptionsEntity;
import com.bririlor.app.bean.student.ValueEntity;
import com.bririlor.app.main.student.WebViewActivity;
import com.bririlor.app.util.DateTimePickDialogUtil;
import com.bririlor.app.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Screen that edits or views one data record. Intent extras decide whether the save and delete
 * buttons show, and the server responses fill the form.
 */
public class EditActivity_T extends BaseActivity {
	private ActivityAdapter activityAdapter;
	private AQuery activityQuery;
	/**
	 * Id of the record being edited. An empty value after loading makes save call addData instead
	 * of modData, unless funcTypeId is exactly dataInput11.
	 */
	private String dataFlow = "";
	private String doctorFlow;
	private String funcFlow;
	private String funcTypeId;
	protected CategoryProgressEntity categoryProgressEntity;
	private String cataFlow;
	/**
	 * Stored values from the last viewData response. Save only checks whether this is null, to
	 * choose between the add and modify endpoints.
	 */
	private List<ValueEntity> listEntity;
	/**
	 * First row of the dataList response, used only to fill a missing dataFlow.
	 */
	private Map<String, String> dataListEntity;
	private Boolean canEdit;
	private boolean save;
	private boolean del;
	private String valueTemp ="";
	/**
	 * Input definitions shown by the adapter, one row per entry. Replaced wholesale by each
	 * successful viewData response.
	 */
	private List<InputEntity> dataList=new ArrayList<InputEntity>();
	/**
	 * Current value of each input, keyed by input id. Seeded from the server's values and then
	 * overwritten by every row listener. Checkbox values are joined with commas.
	 */
	private Map<String,String> dataMap=new HashMap<String,String>();
	/**
	 * Rows of the dataList response. Each row is a map of column name to value.
	 */
	private List<Map<String, String>> list=new ArrayList<Map<String,String>>();
	private List<HeadEntity>headList=new ArrayList<HeadEntity>();
	/**
	 * Builds the screen and starts loading. initView must run first because getData needs
	 * funcTypeId and the other ids that initView reads from the intent.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
		activityQuery = new AQuery(this);
		activityAdapter = new ActivityAdapter(this);
		// Keeps the keyboard closed when the screen opens, even though the first row may be an
		// EditText.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initView();
		// Ids ending in dataInput11 first resolve a category through categoryProgress, and that
		// callback then calls getData(1). Any other id loads the form directly.
		if(funcTypeId.endsWith("dataInput11")){
			getData(-1);
		}else{
			getData(1);
		}
	}

	/**
	 * Copies the record ids from the intent, sets the title, and shows the save and delete buttons
	 * only when the matching boolean extra is true (both default to false). It then binds the
	 * adapter and installs the two click handlers.
	 */
	private void initView() {
		Intent intent=getIntent();
		doctorFlow=intent.getStringExtra("doctorFlow");
		dataFlow=intent.getStringExtra("dataFlow");
		funcFlow=intent.getStringExtra("funcFlow");
		funcTypeId=intent.getStringExtra("funcTypeId");
		cataFlow=intent.getStringExtra("cataFlow");
		save=intent.getBooleanExtra("save", false);
		del=intent.getBooleanExtra("del", false);
		String title=intent.getStringExtra("title");
		activityQuery.id(R.id.title).text(title);
		activityQuery.id(R.id.op_layer).visibility(View.VISIBLE);
		if(save){
			activityQuery.id(R.id.save_btn).visibility(View.VISIBLE);
		}
		if(del){
			activityQuery.id(R.id.delete_btn).visibility(View.VISIBLE);
		}
		activityQuery.id(R.id.listView).adapter(activityAdapter);
		activityQuery.id(R.id.save_btn).clicked(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// The request always carries the six ids. Each input's value is then added below
				// under its own input id as the parameter name.
				Map<String,Object> params=new HashMap<String,Object>();
				params.put("userFlow", app.getUserInfoEntity().getUserFlow());
				params.put("doctorFlow", doctorFlow);
				params.put("funcTypeId", funcTypeId);
				params.put("funcFlow", funcFlow);
				params.put("dataFlow", dataFlow);
				params.put("cataFlow", cataFlow);
				// Checks inputs in list order and stops at the first required input that is empty.
				// It shows a toast naming that input's label and returns, so no request is sent.
				for(InputEntity entity:dataList){
					// Copies the latest edited value into the entity. Rows that were never bound,
					// because they were scrolled out of view, still get their value this way.
					if(dataMap.containsKey(entity.getInputId())){
						String value=dataMap.get(entity.getInputId());
						entity.setValue(value);
					}
					// Checkbox inputs keep a list of option ids, which is joined with commas, for
					// example [a, c] becomes "a,c". Other inputs send their single value.
					if(entity.getInputType().toLowerCase().equals("checkbox")){
						String v = Utils.listToString(entity.getValues(),",");
						if(!entity.getRequired()||!v.equals("")){
							params.put(entity.getInputId(), v);
						}else{
							Toast.makeText(EditActivity_T.this, entity.getLabel()+"不能为空!", Toast.LENGTH_LONG).show();
							return;
						}
					}else{
						String v = entity.getValue();
						if(!entity.getRequired()||!v.equals("")){
							params.put(entity.getInputId(),v);
						}else{
							Toast.makeText(EditActivity_T.this, entity.getLabel()+"不能为空!", Toast.LENGTH_LONG).show();
							return;
						}
					}
				}
				Log.d(TAG, "params:" + gson.toJson(params));
				// Success requires a non-null response, HTTP 200 and resultId 200. Only then does
				// the screen return RESULT_OK and close. Otherwise it shows the server's
				// resultType text, or a generic failure message when nothing was parsed.
				AjaxCallback<BaseData> callback = new AjaxCallback<BaseData>() {
					@Override
					public void callback(String url, BaseData responseData, AjaxStatus status) {
						if(responseData != null && status.getCode() == 200 && responseData.getResultId() == 200) {
							Toast.makeText(EditActivity_T.this, "保存成功", Toast.LENGTH_LONG).show();
							setResult(RESULT_OK);
							finish();
						} else if (responseData != null) {
							Toast.makeText(EditActivity_T.this,responseData.getResultType(),Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(EditActivity_T.this,"保存失败!",Toast.LENGTH_LONG).show();
						}
					}
				};
				// Chooses the endpoint. An exact dataInput11 id always modifies. Otherwise, a
				// missing values list or an empty dataFlow means a new record and calls addData,
				// and anything else calls modData. onCreate tests with endsWith while this line
				// tests with equals.
				if(funcTypeId.equals("dataInput11")){
					callback.url("https://edu-portal.example/pdapp/res/site/teacher/modData").type(BaseData.class).method(AQuery.METHOD_POST).params(params);
				}else if(listEntity==null||TextUtils.isEmpty(dataFlow)){
					callback.url("https://edu-portal.example/pdapp/res/site/teacher/addData").type(BaseData.class).method(AQuery.METHOD_POST).params(params);
				}else{
					callback.url("https://edu-portal.example/pdapp/res/site/teacher/modData").type(BaseData.class).method(AQuery.METHOD_POST).params(params);
				}
				// Shows a blocking progress dialog while the POST runs, and the callback above
				// handles the reply.
				activityQuery.progress(Utils.createDialog(
						EditActivity_T.this, "保存中...")).transformer(t).ajax(callback);
			}
		});
		activityQuery.id(R.id.delete_btn).clicked(new View.OnClickListener(){
			// Built on each click and read later by the dialog's confirm handler, so it always
			// holds the ids current at the time of the click.
			private Map<String, Object> params;
			@Override
			public void onClick(View view) {
				params=new HashMap<String,Object>();
				params.put("userFlow", app.getUserInfoEntity().getUserFlow());
				params.put("doctorFlow", doctorFlow);
				params.put("funcTypeId", funcTypeId);
				params.put("funcFlow", funcFlow);
				params.put("dataFlow", dataFlow);
				// Nothing is sent until the user confirms in the dialog. The last argument passes
				// no handler for the other button.
				AlertDialog.Builder builder = Utils.createAlertDialog(EditActivity_T.this, "提示", "您确定删除吗?", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						AjaxCallback<BaseData> callback = new AjaxCallback<BaseData>() {
							@Override
							public void callback(String url, BaseData responseData, AjaxStatus status) {
								if(responseData != null && status.getCode() == 200 && responseData.getResultId() == 200) {
									Toast.makeText(EditActivity_T.this, "删除成功", Toast.LENGTH_LONG).show();
									setResult(RESULT_OK);
									finish();
								} else if (responseData != null) {
									Toast.makeText(EditActivity_T.this,responseData.getResultType(),Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(EditActivity_T.this,"删除失败!",Toast.LENGTH_LONG).show();
								}
							}
						};
						// The delete request carries only the five ids, with no field values, and
						// its result is handled the same way as save.
						callback.url("https://edu-portal.example/pdapp/res/site/student/deleteData").type(BaseData.class).method(AQuery.METHOD_POST).params(params);
						activityQuery.progress(Utils.createDialog(EditActivity_T.this,"删除中...")).transformer(t).ajax(callback);
					}
				}, null);
				builder.show();
			}
		});
	}

	/**
	 * A negative mode fetches the first category, then calls itself with mode 1. Any other mode
	 * fetches the input definitions and stored values for the record and refreshes the list.
	 */
	private void getData(int mode){
		if(mode<0){
			// Asks only for page 1 with a page size of 1, so at most the first category comes
			// back.
			String url = String.format("https://edu-portal.example/pdapp/res/site/teacher/categoryProgress?userFlow=%s&doctorFlow=%s&funcTypeId=%s&pageIndex=1&pageSize=1&funcFlow=%s",
					app.getUserInfoEntity().getUserFlow(), doctorFlow,funcTypeId,funcFlow);
			AjaxCallback<CategoryProgressListData > callback = new AjaxCallback<CategoryProgressListData >() {
				@Override
				public void callback(String url, CategoryProgressListData responseData, AjaxStatus status) {
					if(responseData != null && status.getCode() == 200 && responseData.getResultId() == 200) {
						if(responseData.getCatagories().size()>0){
							categoryProgressEntity=responseData.getCatagories().get(0);
							// A cataFlow passed in the intent takes priority over the one from the
							// server.
							if(cataFlow==null){
								cataFlow=categoryProgressEntity.getCataFlow();
							}
							if(!funcTypeId.endsWith("dataInput11")){
								getPageData(-1);	
							}
						}
						// Runs even when no category came back, so the form still loads, with
						// cataFlow left as it was.
						getData(1);
					}else if (responseData != null) {
						Toast.makeText(EditActivity_T.this,responseData.getResultType(),Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(EditActivity_T.this,"获取数据失败!",Toast.LENGTH_LONG).show();
					}				
				}
			};
			callback.url(url).type(CategoryProgressListData.class);
			activityQuery.progress(Utils.createDialog(this,"获取数据中...")).transformer(t).ajax(app.createNoHead(callback));

		
		}else{
			// Replaces a null id with an empty string so the query string gets an empty parameter
			// instead of the text null.
			if(dataFlow==null){
				dataFlow="";
			}
			String url = String.format("https://edu-portal.example/pdapp/res/site/teacher/viewData?userFlow=%s&doctorFlow=%s&funcTypeId=%s&dataFlow=%s&cataFlow=%s&funcFlow=%s",
					app.getUserInfoEntity().getUserFlow(), doctorFlow,funcTypeId,dataFlow,cataFlow,funcFlow);
			AjaxCallback<InputListData> callback = new AjaxCallback<InputListData>() {
				@Override
				public void callback(String url, InputListData responseData, AjaxStatus status) {
					if(responseData != null && status.getCode() == 200 && responseData.getResultId() == 200) {
						// dataList is replaced with the server's inputs, but dataMap keeps its
						// earlier entries, which are overwritten only for ids present in the new
						// values.
						dataList=responseData.getInputs();
						listEntity=responseData.getValues();
						// Skips null values. An id that appears twice keeps the value that comes
						// last.
						if(responseData.getValues()!=null){
							if(responseData.getValues().size()>0){
								for(ValueEntity valueEntity:responseData.getValues()){
									if(valueEntity!=null){
										dataMap.put(valueEntity.getInputId(), valueEntity.getValue());
									}
								}
							}
						}
						// Redraws every row. getView reads each row's initial content from
						// dataMap.
						activityAdapter.notifyDataSetChanged();
					}else if (responseData != null) {
						Toast.makeText(EditActivity_T.this,responseData.getResultType(),Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(EditActivity_T.this,"获取数据失败!",Toast.LENGTH_LONG).show();
					}
				}
			};
			callback.url(url).type(InputListData.class);
			activityQuery.progress(Utils.createDialog(this,"获取数据中...")).transformer(t).ajax(app.createNoHead(callback));

		}
	}
	/**
	 * Fetches the first row (page 1, size 1) of the selected category's data list and uses it to
	 * fill dataFlow when none was given. Does nothing when no category was loaded.
	 */
	private void getPageData(int mode){
		if(categoryProgressEntity!=null){
			String url = String.format("https://edu-portal.example/pdapp/res/site/teacher/dataList?userFlow=%s&doctorFlow=%s&funcTypeId=%s&cataFlow=%s&pageIndex=%s&pageSize=%s&funcFlow=%s",
					app.getUserInfoEntity().getUserFlow(), doctorFlow,funcTypeId,categoryProgressEntity.getCataFlow(),1,1,funcFlow);
			AjaxCallback<DataListListData> callback = new AjaxCallback<DataListListData>() {
				private List<HeadEntity> headList;
				@Override
				public void callback(String url, DataListListData responseData, AjaxStatus status) {
					if(responseData != null && status.getCode() == 200 && responseData.getResultId() == 200) {
						headList=responseData.getHead();
						list=responseData.getDatas();
						// Keeps the first row and takes its dataFlow column as the record id.
						dataListEntity=list.get(0);
						if(dataFlow==null){
							dataFlow=dataListEntity.get("dataFlow");
						}
					}else if(responseData != null){
						Toast.makeText(EditActivity_T.this,responseData.getResultType(),Toast.LENGTH_LONG).show();
					}
				}
			};
			callback.url(url).type(DataListListData.class);
			// Runs without a progress dialog, and failures without a parsed response are silent.
			activityQuery.transformer(t).ajax(app.createNoHead(callback));
		}
	}
	@Override
	public void onRestart(){
		Log.d(TAG, "onRestart()");
		super.onRestart();
	}
	@Override
	public void onStart(){
		Log.d(TAG, "onStart()");
		super.onStart();
	}
	@Override
	public void onResume() {
		Log.d(TAG, "onResume()");
		super.onResume();
	}
	@Override
	public void onPause(){
		Log.d(TAG, "onPause()");
		super.onPause();
	}
	@Override
	public void onStop(){
		Log.d(TAG, "onStop()");
		super.onStop();
	}
	@Override
	public void onDestroy(){
		Log.d(TAG, "onDestroy()");
		super.onDestroy();
		// Cleared after the superclass teardown. Any Ajax callback that arrives later must not use
		// these fields.
		activityAdapter = null;
		activityQuery = null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * The home button behaves like the back button, closing the screen without a result being set.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Log.d(TAG, "back clicked!");
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Turns each InputEntity into a row view chosen by its input type. Every row listener writes
	 * user edits straight into the entity and into dataMap.
	 */
	private class ActivityAdapter extends BaseAdapter {
		Context mContext;

		public ActivityAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			// dataList can become null when a response has no inputs, and the list then shows no
			// rows.
			if(dataList!= null){
				return dataList.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new view on every call instead of reusing convertView, so listeners and
		 * checkboxes from an earlier binding are never carried over. Unknown input types return
		 * the recycled view unchanged.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final InputEntity inputEntity=dataList.get(position);
			String inputType=inputEntity.getInputType().toLowerCase();
			String placeholder = inputEntity.getPlaceholder();
			// Read-only inputs are still drawn with their value, but their widgets are disabled
			// and the date pickers get no click handler.
			boolean canEdit = !inputEntity.isReadonly();
			if (placeholder == null || placeholder.equals("")) {
				placeholder = "";
			}
			if (inputType.equals("text")||inputType.equals("textarea")
					||inputType.equals("combox")) {
				// text and combox share the single-line layout, while textarea gets the multi-line
				// layout. All three take their limits from the optional verify rules.
				final InputEntity.VerifyEntity verify=inputEntity.getVerify();
				if(inputType.equals("text")||inputType.equals("combox")){
					convertView = LayoutInflater.from(mContext).inflate(R.layout.input_text, null);
				}else{
					convertView = LayoutInflater.from(mContext).inflate(R.layout.input_textarea, null);
				}
				AQuery listQuery = new AQuery(convertView);
				listQuery.id(R.id.name_txt).text(inputEntity.getLabel()+" : ");
				final EditText editText = listQuery.id(R.id.edittext).getEditText();
				editText.setHint(placeholder);
				editText.setEnabled(canEdit);
				if(verify!=null){
					String type=verify.getType().toLowerCase();
					// An int rule allows digits and a decimal point but no sign, because the
					// listener is built with sign=false and decimal=true.
					if(!TextUtils.isEmpty(type)&&type.equalsIgnoreCase("int")){
						editText.setKeyListener(new DigitsKeyListener(false, true));
					}
				}
				editText.addTextChangedListener(new TextWatcher(){
					@Override
					public void beforeTextChanged(CharSequence s, int start,	int count, int after) {}
					@Override
					public void onTextChanged(CharSequence s, int start,int before, int count) {
						Editable editable = editText.getText();
						int len = editable.length();
						// Cuts text that goes past maxLength. For example, with a limit of 5,
						// typing a sixth character into "abcde" restores "abcde" and moves the
						// cursor back to 5 at most. The setText call fires this watcher again, but
						// the length is now within the limit, so it stops there.
						if(verify!=null){
							if(len > verify.getMaxLength())
							{
								int selEndIndex = Selection.getSelectionEnd(editable);
								String str = editable.toString();
								//截取新字符串
								String newStr = str.substring(0,verify.getMaxLength());
								editText.setText(newStr);
								editable = editText.getText();
								//新字符串的长度
								int newLen = editable.length();
								//旧光标位置超过字符串长度
								if(selEndIndex > newLen)
								{
									selEndIndex = editable.length();
								}
								//设置新光标所在的位置
								Selection.setSelection(editable, selEndIndex);
							}
						}
					}
					@Override
					public void afterTextChanged(Editable editable) {
						// Every change, including the one caused by setting the stored value
						// below, is mirrored into the entity and dataMap.
						inputEntity.setValue(editable.toString());
						dataMap.put(inputEntity.getInputId(), editable.toString());
					}
				});
				// Restoring the value after the watcher is attached means dataMap keeps what was
				// already stored, and no separate write is needed.
				if(dataMap.containsKey(inputEntity.getInputId())){
					editText.setText(dataMap.get(inputEntity.getInputId()));
					inputEntity.setValue(dataMap.get(inputEntity.getInputId()));
				}
			}else if(inputType.equals("datetime")){
				// Datetime rows show the value as text. Tapping the row, when it is editable,
				// hands the row's current value, the shared dataMap, the entity and the TextView
				// to DateTimePickDialogUtil.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.input_date, null);
				AQuery listQuery = new AQuery(convertView);
				listQuery.id(R.id.name_txt).text(inputEntity.getLabel()+" : ");
				final TextView editText = listQuery.id(R.id.edittext).getTextView();
				editText.setHint(placeholder);
				editText.setEnabled(canEdit);
				if(dataMap.containsKey(inputEntity.getInputId())){
					String value=dataMap.get(inputEntity.getInputId());
					editText.setText(value);
					inputEntity.setValue(value);
					// valueTemp keeps the value of the datetime row bound most recently; each
					// row's picker starts at the row's own value.
					valueTemp=value;
				}
				if(canEdit){
					editText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DateTimePickDialogUtil dateTimePicKDialog=new DateTimePickDialogUtil(EditActivity_T.this,inputEntity.getValue(),dataMap,inputEntity);
							dateTimePicKDialog.dateTimePicKDialog(editText);
						}
					});
				}
			}else if(inputType.equals("date")){
				// Date rows use the yyyy-MM-dd format both to read the stored value and to write
				// the picked one.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.input_date, null);
				AQuery listQuery = new AQuery(convertView);
				listQuery.id(R.id.name_txt).text(inputEntity.getLabel()+" : ");
				final TextView editText = listQuery.id(R.id.edittext).getTextView();
				editText.setHint(placeholder);
				editText.setEnabled(canEdit);
				String value="";
				if(dataMap.containsKey(inputEntity.getInputId())){
					value=dataMap.get(inputEntity.getInputId());
					editText.setText(value);
					inputEntity.setValue(value);
				}
				// This calendar belongs to the row. It starts at the stored date, or at the
				// current time when there is none or parsing fails, and it remembers the last date
				// picked so the picker reopens there.
				final Calendar cal = Calendar.getInstance(Locale.getDefault());
				final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				if(value.equals("")){
					cal.setTimeInMillis(System.currentTimeMillis());
				}else{
					try {
						Date date=df.parse(value);
						cal.setTime(date);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				if(canEdit){
					editText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							new DatePickerDialog(EditActivity_T.this, new DatePickerDialog.OnDateSetListener(){
								@Override
								public void onDateSet(DatePicker datePicker, int year,int month, int dayOfMonth) {
									// DatePicker months count from 0, like Calendar.MONTH, so the
									// values go in unchanged. Picking 2 March gives month 2 and
									// formats as yyyy-03-02.
									cal.set(Calendar.YEAR, year);
									cal.set(Calendar.MONTH, month);
									cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
									String value=df.format(cal.getTime());
									dataMap.put(inputEntity.getInputId(), value);
									editText.setText(value);
									inputEntity.setValue(value);
								}
							}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH)).show();
						}});
				}
			}else if(inputType.equals("title")){
				// Title and separator rows only show the label and hold no value.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.input_title, null);
				AQuery listQuery = new AQuery(convertView);
				listQuery.id(R.id.name_txt).text(inputEntity.getLabel());
			}else if(inputType.equals("separator")){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.input_seperator, null);
				AQuery listQuery = new AQuery(convertView);
				listQuery.id(R.id.name_txt).text(inputEntity.getLabel());
			}else if(inputType.equals("select")||inputType.equals("radio")){
				// Select and radio inputs both become a spinner over the options, and the chosen
				// option's id is the stored value.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.input_select, null);
				AQuery  listQuery = new AQuery(convertView);
				listQuery.id(R.id.name_txt).text(inputEntity.getLabel()+" : ");
				final Spinner spinner =listQuery.id(R.id.spinner).getSpinner();
				spinner.setEnabled(canEdit);
				final List<OptionsEntity> options=inputEntity.getOptions();
				// The blank option is inserted only when there are options and the first still
				// has a description, so the list this entity keeps gets one blank entry however
				// often the row is rebuilt on scrolling.
				if (options != null && options.size() > 0 && !"".equals(options.get(0).getOptionDesc())) {
					options.add(0, new OptionsEntity("",""));
				}
				String value="";
				if(dataMap.containsKey(inputEntity.getInputId())){
					value=dataMap.get(inputEntity.getInputId());
					inputEntity.setValue(value);
				}
				// With no options the spinner stays empty and the entity keeps whatever value
				// dataMap gave it.
				if(options!=null){
					if(options.size()>0){
						ArrayAdapter<OptionsEntity> adapter = new ArrayAdapter<OptionsEntity>(
								EditActivity_T.this, android.R.layout.simple_spinner_item,options) {
							@Override
							public View getDropDownView(int position,
									View convertView, ViewGroup parent) {
								return getCustomView(position, convertView, parent);
							}
							@Override
							public View getView(int position,
									View convertView, ViewGroup parent) {
								return getCustomView(position, convertView, parent);
							}
							private View getCustomView(int position,
									View convertView, ViewGroup parent) {
								// Reuses the dropdown layout for both the closed spinner and its
								// list. Each entry shows optionDesc, and the blank entry shows as
								// an empty line.
								if (convertView == null) {
									convertView = getLayoutInflater().inflate(	R.layout.simple_spinner_dropdown_item, parent, false);
								}
								TextView label = (TextView) convertView.findViewById(android.R.id.text1);
								label.setText(getItem(position).getOptionDesc());
								return convertView;
							}

						};
						spinner.setAdapter(adapter);
						spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> adapterView,View view, int selectedPosition, long id) {
								// Selecting position 0 stores the blank option's id, so a required
								// select sent this way fails the save check.
								String value = options.get(selectedPosition).getOptionId();
								inputEntity.setValue(value);
								dataMap.put(inputEntity.getInputId(), value);
							}
							@Override
							public void onNothingSelected(AdapterView<?> adapterView) {}
						});
						// Selects the first option whose id matches the stored value. When nothing
						// matches, the spinner stays at position 0.
						if(!value.equals("")){
							for(int i=0;i<options.size();i++){
								if(options.get(i).getOptionId().equals(value)){
									spinner.setSelection(i);
									break;
								}
							}
						}else{
							// With no stored value, the first option's id becomes the value, which
							// is the blank option whenever it was inserted above.
							inputEntity.setValue(options.get(0).getOptionId());
						}
					}	
				}
			}else if(inputType.equals("url")){
				// Reuses the date row layout to show a fixed link text. Tapping it opens the
				// input's path in WebViewActivity, and nothing happens when the path is empty.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.input_date, null);
				AQuery listQuery = new AQuery(convertView);
				listQuery.id(R.id.name_txt).text(inputEntity.getLabel()+" : ");
				listQuery.id(R.id.edittext).text("入科教育文档");
				listQuery.id(R.id.edittext).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(inputEntity.getPath())) {
							Intent intent = new Intent(EditActivity_T.this,WebViewActivity.class);
							intent.putExtra("url", inputEntity.getPath());
							startActivity(intent);
						}
					}
				});
			}else if(inputType.equals("checkbox")){
				// Builds one checkbox per option on each binding. The checked ids live in the
				// entity's values list, and dataMap holds the same ids joined with commas.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.input_checkbox, null);
				AQuery listQuery = new AQuery(convertView);
				listQuery.id(R.id.name_txt).text(inputEntity.getLabel() + " : ");
				LinearLayout checkboxgroup=(LinearLayout) listQuery.id(R.id.checkboxgroup).getView();
				List<OptionsEntity> options=inputEntity.getOptions();
				// A stored value such as "a,c" is split back into the list [a, c] before the boxes
				// are checked.
				if(dataMap.containsKey(inputEntity.getInputId())){
					String value=dataMap.get(inputEntity.getInputId());
					inputEntity.setValues(Utils.stringToList(value,","));
				}
				if(options!=null){
					if(options.size()>0){
						for(OptionsEntity optionsEntity:options){
							CheckBox checkBox=new CheckBox(EditActivity_T.this);
							checkBox.setText(optionsEntity.getOptionDesc());
							// The option id travels in the tag, so the shared listener below knows
							// which id to add or remove.
							checkBox.setTag(optionsEntity.getOptionId());
							if(inputEntity.getValues().contains(optionsEntity.getOptionId())){
								checkBox.setChecked(true);
							}
							// Each box gets equal weight in the row and a fixed height of 30 dp.
							checkBox.setTextSize(Utils.dip2px(EditActivity_T.this,6));
							checkBox.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT, Utils.dip2px(EditActivity_T.this, 30),1));
							checkboxgroup.addView(checkBox);
							// The listener is attached after setChecked, so restoring a saved
							// check does not add the same id a second time.
							checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
									CheckBox chk = (CheckBox) compoundButton;
									String value = chk.getTag().toString();
									if (chk.isChecked()) {
										inputEntity.getValues().add(value);
									} else {
										inputEntity.getValues().remove(value);
									}
									// Rewrites the joined string after each toggle. For example,
									// unchecking b from [a, b] stores "a".
									dataMap.put(inputEntity.getInputId(), Utils.listToString(inputEntity.getValues(), ","));
								}
							});
							checkBox.setEnabled(canEdit);
						}
					}
				}
			}
			return convertView;
		}
	}

}
