/*
 * Shows a server-defined student data form, loads any saved values into it, and lets the user save
 * or delete the record. onCreate reads the intent, wires the buttons in initView, then calls
 * getData. getData may first ask for the category, then always fetches the form fields and stored
 * values. It fills dataList with the fields and dataMap with the values, then refreshes
 * ActivityAdapter. Each row type writes user edits into dataMap and the row's InputEntity. The
 * save handler reads those values back to build the POST, so dataMap is the shared state that
 * carries values between loading, rendering and submitting.
 */
package com.bririlor.app.main.student;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

public class EditActivity extends BaseActivity {

	/**
	 * First row returned by the dataList request; getPageData takes dataFlow from it when the
	 * intent gave none.
	 */
	private Map<String, String> dataListEntity;
	/**
	 * Stored values returned with the form. The save handler treats a non-null list as a sign that
	 * the record exists when it picks modify or add.
	 */
	private List<ValueEntity> listEntity;

	/**
	 * First category from the categoryProgress request, asked for with pageSize=1. It supplies
	 * cataFlow when the intent gave none.
	 */
	protected CategoryProgressEntity categoryProgressEntity;

	private ActivityAdapter activityAdapter;

	private AQuery activityQuery;
	/**
	 * Starts as "", but initView replaces it with the intent extra, which may be null. getData(1)
	 * sets it back to "" before building the query.
	 */
	private String dataFlow = "";
	private String cataFlow;
	private String schDeptFlow;
	private String funcTypeId;
	private String funcFlow;
	private boolean save;
	private boolean del;
	private Boolean canEdit;

	/**
	 * Form field definitions in display order; getCount and getView of the adapter read from this
	 * list.
	 */
	private List<InputEntity> dataList = new ArrayList<InputEntity>();
	/**
	 * Keyed by inputId, holding each field's current value as a string; checkbox values are
	 * comma-joined. Loaded values and user edits both land here, and rows rebuilt by getView
	 * restore their content from it.
	 */
	private Map<String, String> dataMap = new HashMap<String, String>();

	private List<Map<String, String>> list = new ArrayList();
	private List<HeadEntity> headList = new ArrayList<HeadEntity>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);

		activityQuery = new AQuery(this);
		activityAdapter = new ActivityAdapter(this);
		// Keeps the keyboard hidden when the window gains focus, so the first EditText in the list
		// does not raise it on entry.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initView();
		// Types ending in "dataInput11" first resolve the category (mode -1), which then chains
		// into the field load. Other types load the fields straight away.
		if (funcTypeId.endsWith("dataInput11")) {
			getData(-1);
		} else {
			getData(1);
		}
	}

	/**
	 * Must run before getData, because it fills schDeptFlow, funcFlow, funcTypeId, cataFlow and
	 * dataFlow, which every request URL uses. The save and delete buttons show only when the
	 * caller passes the matching boolean extra, and both default to false.
	 */
	private void initView() {
		Intent intent = getIntent();
		schDeptFlow = intent.getStringExtra("schDeptFlow");
		dataFlow = intent.getStringExtra("dataFlow");
		funcFlow = intent.getStringExtra("funcFlow");
		funcTypeId = intent.getStringExtra("funcTypeId");
		cataFlow = intent.getStringExtra("cataFlow");
		save = intent.getBooleanExtra("save", false);
		del = intent.getBooleanExtra("del", false);
		String title = intent.getStringExtra("title");

		activityQuery.id(R.id.title).text(title);

		// 显示保存操作。

		activityQuery.id(R.id.op_layer).visibility(View.VISIBLE);
		if (save) {
			activityQuery.id(R.id.save_btn).visibility(View.VISIBLE);
		}
		if (del) {
			activityQuery.id(R.id.delete_btn).visibility(View.VISIBLE);
		}
		activityQuery.id(R.id.listView).adapter(activityAdapter);

		// Copies any values from dataMap onto the entities, checks required fields, and then POSTs
		// every field under its inputId together with the identifying flows. The first empty
		// required field shows a toast and stops the save, so nothing is sent.
		activityQuery.id(R.id.save_btn).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				final Map<String, Object> params = new HashMap<>();
				params.put("userFlow", app.getUserInfoEntity().getUserFlow());
				params.put("schDeptFlow", schDeptFlow);
				params.put("funcTypeId", funcTypeId);
				params.put("funcFlow", funcFlow);
				params.put("dataFlow", dataFlow);
				// Sends an empty string rather than a missing cataFlow. Once set here, the field
				// stays "" for later requests too.
				if(TextUtils.isEmpty(cataFlow)){
					cataFlow="";
				}
				params.put("cataFlow", cataFlow);
				for (InputEntity inputEntity : dataList) {
					if (dataMap.containsKey(inputEntity.getInputId())) {
						String value = dataMap.get(inputEntity.getInputId());
						inputEntity.setValue(value);
					}
                    // Checkbox fields keep their picks in the values list, so they are sent as one
                    // comma-joined string. For example, picked ids a and b are sent as "a,b".
                    // Every other type sends its single value.
                    if(inputEntity.getInputType().toLowerCase().equals("checkbox")){
                        String v = Utils.listToString(inputEntity.getValues(), ",");
                        if(inputEntity.getRequired() && v.equals("")){
                            Toast.makeText(EditActivity.this, inputEntity.getLabel()+"不能为空!", Toast.LENGTH_LONG).show();
                            return;
                        }
                        params.put(inputEntity.getInputId(), v);
                    } else {
                        String v = inputEntity.getValue();
                        if(inputEntity.getRequired() && v.equals("")){
                            Toast.makeText(EditActivity.this, inputEntity.getLabel()+"不能为空!", Toast.LENGTH_LONG).show();
                            return;
                        }
                        params.put(inputEntity.getInputId(), v);
                    }
				}
				Log.d(TAG, "params:"+gson.toJson(params));
				AjaxCallback<BaseData> callback = new AjaxCallback<BaseData>() {
					@Override
					public void callback(String url, BaseData responseData,
							AjaxStatus status) {
						// Success needs all three checks: a parsed body, HTTP 200 and resultId
						// 200. Only then is RESULT_OK set and the activity closed. Otherwise the
						// server's resultType text is shown, or a generic failure message if there
						// is no body.
						if (responseData != null && status.getCode() == 200
								&& responseData.getResultId() == 200) {
							Toast.makeText(EditActivity.this, "保存成功",
									Toast.LENGTH_LONG).show();
							setResult(RESULT_OK);
							finish();
						} else {
							if (responseData != null) {
								Toast.makeText(EditActivity.this,
										responseData.getResultType(),
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(EditActivity.this, "保存失败!",
										Toast.LENGTH_LONG).show();
							}
						}
					}
				};

				// Picks modify or add. For a type equal to "dataInput11", any loaded value list
				// means modify. Other types also need a non-empty dataFlow, so a new record that
				// arrived with no dataFlow goes to the add endpoint.
				if (funcTypeId.equals("dataInput11") && listEntity != null) {
					callback.url("http://edu.hospital.example/pdapp/res/hospital/student/modData")
							.type(BaseData.class).method(AQuery.METHOD_POST)
							.params(params);
				} else {
					if (listEntity != null && !TextUtils.isEmpty(dataFlow)) {
						callback.url("http://edu.hospital.example/pdapp/res/hospital/student/modData")
								.type(BaseData.class).method(AQuery.METHOD_POST)
								.params(params);
					} else {
						callback.url("http://edu.hospital.example/pdapp/res/hospital/student/addData")
								.type(BaseData.class).method(AQuery.METHOD_POST)
								.params(params);
					}
				}
				// Shows a progress dialog during the POST; the response is parsed into BaseData
				// through the base activity's transformer t.
				activityQuery.progress(Utils.createDialog(EditActivity.this, "保存中...")).transformer(t).ajax(callback);
			}
		});

		activityQuery.id(R.id.delete_btn).clicked(new View.OnClickListener() {
			private Map<String, Object> params;

			@Override
			public void onClick(View v) {
				// Builds the params when the button is clicked, so they hold the flows as they are
				// at that moment. The inner dialog listener reads this same map when the user
				// confirms.
				params = new HashMap<>();
				params.put("userFlow", app.getUserInfoEntity().getUserFlow());
				params.put("schDeptFlow", schDeptFlow);
				params.put("funcTypeId", funcTypeId);
				params.put("funcFlow", funcFlow);
				params.put("dataFlow", dataFlow);
				params.put("cataFlow", cataFlow);
				// Nothing is sent until the user confirms. The null argument is passed as the
				// dialog's other button listener.
				AlertDialog.Builder builder = Utils.createAlertDialog(EditActivity.this,
						"提示", "您确定删除吗?",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								AjaxCallback<BaseData> callback = new AjaxCallback<BaseData>() {
									@Override
									public void callback(String url,
											BaseData responseData,
											AjaxStatus status) {
										if (responseData != null
												&& status.getCode() == 200
												&& responseData.getResultId() == 200) {
											Toast.makeText(EditActivity.this, "删除成功", Toast.LENGTH_LONG)
													.show();
											setResult(RESULT_OK);
											finish();
										} else {
											if (responseData != null) {
												Toast.makeText(
														EditActivity.this,
														responseData
																.getResultType(),
														Toast.LENGTH_LONG)
														.show();
											} else {
												Toast.makeText(EditActivity.this,
														"删除失败!",
														Toast.LENGTH_LONG).show();
											}

										}
									}
								};
								// Uses the same success rule as save: a body, HTTP 200 and
								// resultId 200, then RESULT_OK and finish.
								callback.url("http://edu.hospital.example/pdapp/res/hospital/student/deleteData").type(BaseData.class).method(AQuery.METHOD_POST).params(params);
								activityQuery.progress(Utils.createDialog(EditActivity.this, "删除中...")).transformer(t).ajax(callback);
							}
						}, null);
				builder.show();
			}
		});

	}

	/**
	 * A negative mode loads the first category, and on success it always goes on to getData(1).
	 * Any other mode loads the form fields and stored values, then refreshes the list. The two
	 * requests run one after the other, so the field load can use a cataFlow found by the category
	 * load.
	 */
	private void getData(final int mode) {
		if (mode < 0) {
			// String.format writes null arguments as the text "null", and the replace strips it.
			// For example, a null funcFlow becomes "funcFlow=" with an empty value.
			String url = String.format("http://edu.hospital.example/pdapp/res/hospital/student/categoryProgress?userFlow=%s&schDeptFlow=%s&funcTypeId=%s&pageIndex=1&pageSize=1&funcFlow=%s",
					app.getUserInfoEntity().getUserFlow(), schDeptFlow,
					funcTypeId, funcFlow).replace("null", "");
			AjaxCallback<CategoryProgressListData> callback = new AjaxCallback<CategoryProgressListData>() {
				@Override
				public void callback(String url,
						CategoryProgressListData responseData, AjaxStatus status) {
					if (responseData != null && status.getCode() == 200
							&& responseData.getResultId() == 200) {
						if (responseData.getCatagories().size() > 0) {
							categoryProgressEntity = responseData
									.getCatagories().get(0);
							// Only fills cataFlow when the intent gave none; a cataFlow passed in
							// by the caller wins.
							if (cataFlow == null) {
								cataFlow = categoryProgressEntity
										.getCataFlow();
							}
							// Fetches the first data row, which can supply dataFlow, but only for
							// types that do not end in "dataInput11". The call is asynchronous and
							// is not awaited before getData(1).
							if (!funcTypeId.endsWith("dataInput11")) {
								getPageData(-1);
							}
						}
						// Runs whether or not a category came back, so the form still loads with
						// whatever cataFlow is known.
						getData(1);
					} else {
						if (responseData != null) {
							Toast.makeText(EditActivity.this,
									responseData.getResultType(),
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(EditActivity.this, "获取数据失败!",
									Toast.LENGTH_LONG).show();
						}

					}
				}
			};
			callback.url(url).type(CategoryProgressListData.class);
			activityQuery.progress(Utils.createDialog(EditActivity.this, "获取数据中...")).transformer(t)
					.ajax(app.createNoHead(callback));
		} else {
			// Turns a missing dataFlow into "" so the viewData query asks for an empty record.
			if (dataFlow == null) {
				dataFlow = "";
			}
			String url = String.format("http://edu.hospital.example/pdapp/res/hospital/student/viewData?userFlow=%s&schDeptFlow=%s&funcTypeId=%s&dataFlow=%s&cataFlow=%s&funcFlow=%s", app
					.getUserInfoEntity().getUserFlow(), schDeptFlow,
					funcTypeId, dataFlow, cataFlow, funcFlow).replace("null", "");
			AjaxCallback<InputListData> callback = new AjaxCallback<InputListData>() {
				@Override
				public void callback(String url,
						InputListData responseData, AjaxStatus status) {
					if (responseData != null && status.getCode() == 200
							&& responseData.getResultId() == 200) {
						// Replaces the field list as a whole. dataMap is only added to, so keys
						// from a previous load stay unless the server returns the same inputId.
						dataList = responseData.getInputs();
						listEntity = responseData.getValues();
						// An empty or missing value list leaves dataMap unchanged, and every row
						// then renders with no value.
						if (responseData.getValues() != null
								&& responseData.getValues().size() > 0) {
							for (ValueEntity valueEntity : responseData
									.getValues()) {
								dataMap.put(valueEntity.getInputId(),
										valueEntity.getValue());
							}
						}
						// Makes the list call getView again, which builds every row from the new
						// dataList and dataMap.
						activityAdapter.notifyDataSetChanged();
					} else {
						if (responseData != null) {
							Toast.makeText(EditActivity.this,
									responseData.getResultType(),
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(EditActivity.this, "获取数据失败!",
									Toast.LENGTH_LONG).show();
						}

					}
				}
			};
			callback.url(url).type(InputListData.class);
			activityQuery.progress(Utils.createDialog(EditActivity.this, "获取数据中...")).transformer(t)
					.ajax(app.createNoHead(callback));
		}
	}

	/**
	 * Does nothing until categoryProgressEntity is set. It asks for page 1 with one row in the
	 * current category.
	 */
	private void getPageData(int mode) {
		if (categoryProgressEntity != null) {
			String url = String.format("http://edu.hospital.example/pdapp/res/hospital/student/dataList?userFlow=%s&schDeptFlow=%s&funcTypeId=%s&cataFlow=%s&pageIndex=%s&pageSize=%s&funcFlow=%s",
					app.getUserInfoEntity().getUserFlow(), schDeptFlow,
					funcTypeId, categoryProgressEntity.getCataFlow(), 1, 1,
					funcFlow).replace("null", "");
			AjaxCallback<DataListListData> callback = new AjaxCallback<DataListListData>() {
				private List<HeadEntity> headList;

				@Override
				public void callback(String url,
						DataListListData responseData, AjaxStatus status) {
					if (responseData != null && status.getCode() == 200
							&& responseData.getResultId() == 200) {
						headList = responseData.getHead();
						list = responseData.getDatas();
						// Takes the first row as a map of column name to value.
						dataListEntity = list.get(0);
						// Keeps a dataFlow that is already set, even an empty one; only null is
						// replaced by the row's dataFlow.
						if (dataFlow == null) {
							dataFlow = dataListEntity.get("dataFlow");
						}
					} else {
						if (responseData != null) {
							Toast.makeText(EditActivity.this,
									responseData.getResultType(),
									Toast.LENGTH_LONG).show();
						}
					}
				}
			};
			callback.url(url).type(DataListListData.class);
			// Runs without a progress dialog, next to the getData(1) request that shows one.
			activityQuery.transformer(t).ajax(app.createNoHead(callback));
		}
	}

	@Override
	public void onRestart() {
		Log.d(TAG, "onRestart()");
		super.onRestart();
	}

	@Override
	public void onStart() {
		Log.d(TAG, "onStart()");
		super.onStart();
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume()");
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.d(TAG, "onPause()");
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.d(TAG, "onStop()");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy()");
		super.onDestroy();
		// Drops the activity's references to the adapter and AQuery once the activity is
		// destroyed.
		activityAdapter = null;
		activityQuery = null;
	}

	/**
	 * Builds one row per InputEntity and picks the layout from the field's inputType. Each kind of
	 * row writes its edits into both the entity and dataMap, so later rebuilds and the save
	 * handler see them.
	 */
	private class ActivityAdapter extends BaseAdapter {
		Context mContext;

		public ActivityAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private String valueTemp;

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// getView inflates a new row for every call whose type it recognizes, so listeners are
			// never reused across fields. An unknown inputType returns convertView, which can be
			// null.
			View row = convertView;
			final InputEntity inputEntity = dataList.get(position);
			String inputType = inputEntity.getInputType().toLowerCase();
			String placeholder = inputEntity.getPlaceholder();
			boolean canEdit = !inputEntity.isReadonly();
			if (placeholder == null || placeholder.equals("")) {
				placeholder = "";
			}
			// "text" and "combox" use the one-line layout and "textarea" uses the multi-line
			// layout. All three are handled as free text.
			if (inputType.equals("text") || inputType.equals("textarea")
					|| inputType.equals("combox")) {
				if (inputType.equals("text") || inputType.equals("combox")) {
					row = LayoutInflater.from(mContext).inflate(
							R.layout.input_text, null);
				} else {
					row = LayoutInflater.from(mContext).inflate(
							R.layout.input_textarea, null);
				}

				AQuery listQuery = new AQuery(row);
				listQuery.id(R.id.name_txt).text(inputEntity.getLabel() + " : ");
				EditText editText = listQuery.id(R.id.edittext).getEditText();
				editText.setHint(placeholder);
				editText.setEnabled(canEdit);
				// The watcher is added before setText below, so restoring the saved value also
				// runs afterTextChanged, which writes the same string back to the entity and
				// dataMap.
				editText.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence charSequence,
							int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence charSequence,
							int start, int before, int count) {

					}

					@Override
					public void afterTextChanged(Editable editable) {
						inputEntity.setValue(editable.toString());
						dataMap.put(inputEntity.getInputId(),
								editable.toString());
					}
				});
				// Restores the value from dataMap, so text typed earlier survives when the list
				// rebuilds this row.
				if (dataMap.containsKey(inputEntity.getInputId())) {
					editText.setText(dataMap.get(inputEntity.getInputId()));
					inputEntity.setValue(dataMap.get(inputEntity.getInputId()));
				}
			} else if (inputType.equals("date")) {
				row = LayoutInflater.from(mContext).inflate(
						R.layout.input_date, null);
				AQuery listQuery = new AQuery(row);
				listQuery.id(R.id.name_txt).text(inputEntity.getLabel() + " : ");
				final TextView editText = listQuery.id(R.id.edittext).getTextView();
				editText.setHint(placeholder);
				editText.setEnabled(canEdit);
				String value = "";
				if (dataMap.containsKey(inputEntity.getInputId())) {
					value = dataMap.get(inputEntity.getInputId());
					editText.setText(value);
					inputEntity.setValue(value);
				}
				// Starts the picker on the stored date, or on today when there is none.
				final Calendar cal = Calendar.getInstance(Locale.getDefault());
				final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				if (value.equals("")) {
					cal.setTimeInMillis(System.currentTimeMillis());
				} else {
					// Stored dates must be in yyyy-MM-dd form. If parsing fails, the stack trace
					// is printed and the calendar keeps the current time, so the picker opens on
					// today.
					try {
						Date date = df.parse(value);
						cal.setTime(date);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				if (canEdit) {
					editText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							new DatePickerDialog(EditActivity.this,
									new DatePickerDialog.OnDateSetListener() {
										@Override
										public void onDateSet(
												DatePicker datePicker, int year,
												int monthOfYear,
												int dayOfMonth) {
											// The picker's month is zero-based like
											// Calendar.MONTH, so it is stored as given. For
											// example, month 2 is formatted by "MM" as "03".
											cal.set(Calendar.YEAR, year);
											cal.set(Calendar.MONTH, monthOfYear);
											cal.set(Calendar.DATE, dayOfMonth);
											String value = df.format(cal
													.getTime());
											dataMap.put(
													inputEntity.getInputId(),
													value);
											editText.setText(value);
											inputEntity.setValue(value);
										}
									}, cal.get(Calendar.YEAR), // 传入年份
									cal.get(Calendar.MONTH), // 传入月份
									cal.get(Calendar.DAY_OF_MONTH) // 传入天数
							).show();
						}

					});
				}
			} else if (inputType.equals("datetime")) {
				row = LayoutInflater.from(mContext).inflate(
						R.layout.input_date, null);
				AQuery listQuery = new AQuery(row);
				listQuery.id(R.id.name_txt).text(inputEntity.getLabel() + " : ");
				final TextView editText = listQuery.id(R.id.edittext)
						.getTextView();
				editText.setHint(placeholder);
				editText.setEnabled(canEdit);
				if (dataMap.containsKey(inputEntity.getInputId())) {
					String value = dataMap.get(inputEntity.getInputId());
					editText.setText(value);
					inputEntity.setValue(value);
					valueTemp = value;
				}

				if (canEdit) {
					editText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Passes the current text, the shared dataMap and this entity to
							// DateTimePickDialogUtil, then opens its dialog on this TextView.
							DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
									EditActivity.this, editText.getText().toString(), dataMap,
									inputEntity);
							dateTimePicKDialog.dateTimePicKDialog(editText);
						}
					});
				}
			} else if (inputType.equals("select") || inputType.equals("radio")) {
				row = LayoutInflater.from(mContext).inflate(
						R.layout.input_select, null);
				AQuery listQuery = new AQuery(row);
				listQuery.id(R.id.name_txt).text(inputEntity.getLabel() + " : ");
				final Spinner spinner = listQuery.id(R.id.spinner).getSpinner();
				spinner.setEnabled(canEdit);

				final List<OptionsEntity> options = inputEntity.getOptions();
				// Prepend an empty choice unless the list already starts with one
				if(options != null && options.size() > 0 && !"".equals(options.get(0).getOptionDesc())){
					// getView runs again for the same entity whenever the list rebuilds, and the
					// first-item check keeps repeated renders from stacking more empty choices.
					options.add(0, new OptionsEntity("", ""));
				}
				String value= "";
				if (dataMap.containsKey(inputEntity.getInputId())) {
					value = dataMap.get(inputEntity.getInputId());
					inputEntity.setValue(value);
				}

				// A select with no options gets no adapter or listener, so it keeps whatever value
				// was restored from dataMap.
				if (options != null && options.size() > 0) {
					ArrayAdapter<OptionsEntity> adapter = new ArrayAdapter<OptionsEntity>(
							EditActivity.this,
							android.R.layout.simple_spinner_item, options) {
						@Override
						public View getDropDownView(int position,
								View convertView, ViewGroup parent) {
							return getCustomView(position, convertView, parent);
						}

						@Override
						public View getView(int position, View convertView,
								ViewGroup parent) {
							return getCustomView(position, convertView, parent);
						}

						private View getCustomView(int position,
								View convertView, ViewGroup parent) {
							if (convertView == null) {
								convertView = getLayoutInflater()
										.inflate(
												R.layout.simple_spinner_dropdown_item,
												parent, false);
							}
							final TextView label = (TextView) convertView
									.findViewById(android.R.id.text1);
							label.setText(getItem(position).getOptionDesc());
							return convertView;
						}
					};
					spinner.setAdapter(adapter);
					// Selecting an item stores that option's id, not its label, in both the entity
					// and dataMap.
					spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> adapterView, View view,
								int postion, long id) {
							String value = options.get(postion).getOptionId();
							inputEntity.setValue(value);
							dataMap.put(inputEntity.getInputId(), value);
						}

						@Override
						public void onNothingSelected(AdapterView<?> adapterView) {

						}
					});
					// Finds the saved value by comparing option ids and selects the first match.
					// If none matches, the spinner keeps its default position.
					if(!value.equals("")){
						for(int i=0 ; i<options.size(); i++){
							if (options.get(i).getOptionId().equals(value)) {
								spinner.setSelection(i);
								break;
							}
						}
					}else{
						// With no saved value, the entity starts with the first option's id. When
						// the empty choice was added above, that first id is "".
						inputEntity.setValue(options.get(0).getOptionId());
					}
				}
			} else if (inputType.equals("checkbox")) {
				row = LayoutInflater.from(mContext).inflate(
						R.layout.input_checkbox, null);
				AQuery listQuery = new AQuery(row);
				listQuery.id(R.id.name_txt).text(inputEntity.getLabel() + " : ");
				LinearLayout checkboxgroup = (LinearLayout) listQuery.id(
						R.id.checkboxgroup).getView();
				List<OptionsEntity> options = inputEntity.getOptions();
				// A saved string such as "a,b" is split back into the id list that decides which
				// boxes start checked.
				if (dataMap.containsKey(inputEntity.getInputId())) {
					String value = dataMap.get(inputEntity.getInputId());
					inputEntity.setValues(Utils.stringToList(value, ","));
				}
				if (options != null && options.size() > 0) {
					for (OptionsEntity option : options) {
						CheckBox chk = new CheckBox(EditActivity.this);
						chk.setText(option.getOptionDesc());
						chk.setTag(option.getOptionId());
						// Initial checks are set before the change listener is attached, so
						// restoring them does not write to dataMap.
						if(inputEntity.getValues().contains(option.getOptionId())){
							chk.setChecked(true);
						}
						chk.setTextSize(Utils.dip2px(EditActivity.this, 6.0f));
						chk.setLayoutParams(new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT, Utils.dip2px(EditActivity.this, 30.0f),
								1.0f));
						checkboxgroup.addView(chk);
						// Adds or removes this option's id from the entity's list, then stores the
						// whole list in dataMap as one comma-joined string. For example, with
						// "a,b" checked, unchecking a leaves "b".
						chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
								CheckBox chk = (CheckBox) compoundButton;
								String value = chk.getTag().toString();
								if(chk.isChecked()){
									inputEntity.getValues().add(value);
								}else{
									inputEntity.getValues().remove(value);
								}
								dataMap.put(inputEntity.getInputId(), Utils.listToString(inputEntity.getValues(), ","));
							}
						});
						chk.setEnabled(canEdit);
					}
				}

			}else if(inputType.equals("separator")){
				row = LayoutInflater.from(mContext).inflate(R.layout.input_seperator, null);
				AQuery listQuery = new AQuery(row);
				listQuery.id(R.id.name_txt).text(inputEntity.getLabel());
			}else if(inputType.equals("title")){
				row = LayoutInflater.from(mContext).inflate(R.layout.input_title, null);
				AQuery listQuery = new AQuery(row);
				listQuery.id(R.id.name_txt).text(inputEntity.getLabel());
			}else if(inputType.equals("url")){
				// Reuses the date layout as a link row with fixed text. A click opens
				// WebViewActivity only when the entity has a non-empty path.
				row = LayoutInflater.from(mContext).inflate(R.layout.input_date, null);
				AQuery listQuery = new AQuery(row);
				listQuery.id(R.id.name_txt).text(inputEntity.getLabel()+" : ");
				listQuery.id(R.id.edittext).text("入科教育文档");
				listQuery.id(R.id.edittext).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(!TextUtils.isEmpty(inputEntity.getPath())){
							Intent intent = new Intent(EditActivity.this, WebViewActivity.class);
							intent.putExtra("url", inputEntity.getPath());
							startActivity(intent);
						}
					}
				});
			}
			return row;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the options menu exists but has no items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action-bar home button acts like the back button; all other items go to the base
		// class.
		switch (item.getItemId()) {
		case android.R.id.home:
			Log.d(TAG, "back clicked!");
			onBackPressed();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
