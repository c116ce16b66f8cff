/*
 * Shows a searchable list of patient records, together with three summary counts. Segment 0
 * fetches server records page by page using the filter fields, and any other segment loads the
 * whole local database on a worker thread. Search actions, radio changes, clearing the form and
 * accepted picker results all call refreshLayout.beginRefreshing(), whose delegate callback resets
 * pageIndex and listSource and then queries the selected source. Server pages arrive through an
 * HttpUtil callback that appends to listSource. Local loads and local deletes post their list to
 * MyHandler, which replaces listSource on the main thread, and endRefresh stops both indicators on
 * either path.
 */
package cn.lorvebex.obstructivesleepapneachildren.activity.history;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.lorvebex.dfusionlibrary.dialog.loading.LoadingDialog;
import cn.lorvebex.dfusionlibrary.tool.DateTimeTool;
import cn.lorvebex.dfusionlibrary.widget.choice.OnRadioGroupViewListener;
import cn.lorvebex.dfusionlibrary.widget.choice.RadioGroupView;
import cn.lorvebex.dfusionlibrary.widget.edit.InputButtonView;
import cn.lorvebex.dfusionlibrary.widget.edit.InputView;
import cn.lorvebex.dfusionlibrary.widget.segmented.SegmentedView;
import cn.lorvebex.dfusionlibrary.window.bubble.BubblePopupWindow;
import cn.lorvebex.dfusionlibrary.window.nationality.NationalityPickerWindow;
import cn.lorvebex.dfusionlibrary.window.time.DatePickerWindow;
import cn.lorvebex.obstructivesleepapneachildren.R;
import cn.lorvebex.obstructivesleepapneachildren.activity.BaseActivity;
import cn.lorvebex.obstructivesleepapneachildren.activity.home.HomeActivity;
import cn.lorvebex.obstructivesleepapneachildren.model.Patient;
import cn.lorvebex.obstructivesleepapneachildren.sqlit.PatientModelDB;
import cn.lorvebex.obstructivesleepapneachildren.util.AlertUtil;
import cn.lorvebex.obstructivesleepapneachildren.util.ConstantUtil;
import cn.lorvebex.obstructivesleepapneachildren.util.HttpUtil;
import cn.lorvebex.obstructivesleepapneachildren.window.GHDWindow;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens to its own widgets and serves as the refresh layout's delegate, so each UI event ends in
 * one of the methods below.
 */
public class HistoryActivity extends BaseActivity
		implements InputButtonView.OnButtonClickListener, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, BGARefreshLayout.BGARefreshLayoutDelegate,
		InputView.OnInputViewTextChangeListener, OnRadioGroupViewListener {
	/**
	 * Request codes handed to the picker windows; onActivityResult uses them to decide which field
	 * the returned value belongs to.
	 */
	private static final int RESULT_REQUEST_CHECK_DATE_START = 1;
	private static final int RESULT_REQUEST_CHECK_DATE_END = 2;
	private static final int RESULT_REQUEST_DIAGNOSE = 3;
	private static final int RESULT_REQUEST_NATIONALITY = 6;

	private TextView statisticalInfo;
	private TextView statisticalCheck;
	private TextView statisticalPicture;

	private TextView queryNumberTitle;
	private InputView queryNumber;
	private InputView nameView;
	private InputButtonView checkDateStart;
	private InputButtonView checkDateEnd;
	private RadioGroupView genderView;
	private InputButtonView diagnosisView;
	private RadioGroupView diagnosisSureView;
	private InputView ageStartView;
	private InputView ageEndView;
	private InputButtonView nationView;
	private LinearLayout moreLayout;
	private SegmentedView segmentedView;

	private ListView listView;
	private HistoryAdapter adapter;
	private BGARefreshLayout refreshLayout;
	/**
	 * Total row count reported by the server for the current filters; it becomes the first row
	 * number of a fresh list.
	 */
	private int totalCount;
	/**
	 * Number of server pages already appended. It is reset to 0 on refresh and increased only when
	 * a page brings rows, so it is the index of the next page to request.
	 */
	private int pageIndex = 0;
	/**
	 * Rows requested per server page.
	 */
	private int pageSize = 10;
	/**
	 * Rows currently shown. A refresh swaps in a new empty list, server pages append to it, and
	 * local results replace it.
	 */
	private List<HistoryAdapterModel> listSource;

	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there and may touch views.
	 */
	private MyHandler handler = new MyHandler(this);

	/**
	 * Static, with a weak reference, so a pending worker-thread message does not keep a finished
	 * activity alive.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<Context> reference;

		MyHandler(Context context) {
			reference = new WeakReference<>(context);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			final HistoryActivity activity = (HistoryActivity) reference.get();
			// The activity may already be gone when a worker thread finishes; the result is then
			// dropped.
			if (activity == null) {
				return;
			}
			// Each message carries the full list from a local read or delete, so the shown rows
			// are replaced rather than appended.
			List<Patient> response = (List<Patient>) msg.obj;
			// The list size is passed as the start number, the role totalCount plays for a fresh
			// server list.
			activity.listSource = HistoryAdapterModel.toItem(response, response.size());
			activity.adapter.updateListView(activity.listSource);
			// Closes the dialog opened by getLocalList or by the local branch of deleteItem.
			LoadingDialog.close();
			activity.endRefresh();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		statusBarIsBlack();
		setContentView(R.layout.activity_history);
		initNavigationBack();
		// Views must be found before initAction attaches listeners and clear fills them.
		initWidget();
		initAction();
		// Sets the default filters before the first query reads them: both check dates today,
		// everything else empty.
		clear();

		// The adapter must exist before the refresh below, since every result path calls
		// adapter.updateListView.
		adapter = new HistoryAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		// Triggers onBGARefreshLayoutBeginRefreshing, which runs the first query for the selected
		// segment.
		refreshLayout.beginRefreshing();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Only the local list is reloaded each time the screen becomes visible, e.g. after
		// returning from a record; the server list keeps its loaded pages. The counts are fetched
		// again in both cases.
		if (segmentedView.getSelectedIndex() == 1) {
			query(segmentedView.getSelectedIndex() != 0);
		}
		queryStatistical();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves both the filters and the list unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == RESULT_REQUEST_CHECK_DATE_START) {
			checkDateStart.setInputText(data.getStringExtra(DatePickerWindow.RESULT_DATE_DETAIL));

		} else if (requestCode == RESULT_REQUEST_CHECK_DATE_END) {
			checkDateEnd.setInputText(data.getStringExtra(DatePickerWindow.RESULT_DATE_DETAIL));

		} else if (requestCode == RESULT_REQUEST_DIAGNOSE) {
			diagnosisView.setInputText(data.getStringExtra(GHDWindow.RESULT_VALUE));

		} else if (requestCode == RESULT_REQUEST_NATIONALITY) {
			nationView.setInputText(data.getStringExtra(NationalityPickerWindow.RESULT_NATIONALIT));
		}
		// Any accepted pick reruns the search from page 0 with the new value.
		refreshLayout.beginRefreshing();
	}

	private void initWidget() {
		statisticalInfo = findViewById(R.id.history_statistical_info);
		statisticalCheck = findViewById(R.id.history_statistical_check);
		statisticalPicture = findViewById(R.id.history_statistical_picture);

		moreLayout = findViewById(R.id.history_input_query_more_layout);
		queryNumberTitle = findViewById(R.id.history_input_query_number_title);
		queryNumber = findViewById(R.id.history_input_query_number);
		nameView = findViewById(R.id.history_input_query_name);
		checkDateStart = findViewById(R.id.history_input_query_check_date_start);
		checkDateEnd = findViewById(R.id.history_input_query_check_date_end);
		genderView = findViewById(R.id.history_query_gender);
		diagnosisView = findViewById(R.id.history_input_query_diagnose);
		diagnosisSureView = findViewById(R.id.history_input_query_diagnose_sure);
		ageStartView = findViewById(R.id.history_input_query_age_start);
		ageEndView = findViewById(R.id.history_input_query_age_end);
		nationView = findViewById(R.id.history_input_query_nation);
		segmentedView = findViewById(R.id.history_segmented);
		listView = findViewById(R.id.history_list);

		ageStartView.setInputType(InputType.TYPE_CLASS_PHONE);
		ageEndView.setInputType(InputType.TYPE_CLASS_PHONE);

		initRefreshLayout();
	}

	private void initRefreshLayout() {
		refreshLayout = findViewById(R.id.history_refresh);
		refreshLayout.setDelegate(this);
		BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
		refreshLayout.setRefreshViewHolder(refreshViewHolder);
	}

	private void initAction() {
		findViewById(R.id.navigation_clear).setOnClickListener(this);
		findViewById(R.id.history_input_query_more_button).setOnClickListener(this);
		queryNumberTitle.setOnClickListener(this);
		checkDateStart.setOnButtonClickListener(this);
		checkDateEnd.setOnButtonClickListener(this);
		diagnosisView.setOnButtonClickListener(this);
		nationView.setOnButtonClickListener(this);
		segmentedView.setOnSegmentedChangeListener(new SegmentedView.OnSegmentedChangeListener() {
			@Override
			public void onSegmentedChange(int index) {
				// Segment 0 goes through the refresh layout so paging restarts; any other segment
				// loads the local list directly, leaving pageIndex untouched.
				if (index == 0) {
					refreshLayout.beginRefreshing();
				} else {
					getLocalList();
				}
			}
		});

		// The listener interface also delivers onInputViewSearchEvent, which starts a refresh; the
		// text-change callback is empty, so typing alone runs no query.
		queryNumber.setOnEditTextChangeListener(this);
		nameView.setOnEditTextChangeListener(this);
		ageStartView.setOnEditTextChangeListener(this);
		ageEndView.setOnEditTextChangeListener(this);
		genderView.setOnRadioGroupViewListener(this);
		diagnosisSureView.setOnRadioGroupViewListener(this);
	}

	private void clear() {
		// A cleared search therefore sends today as both check-date bounds.
		checkDateStart.setInputText(DateTimeTool.parseDateString(new Date()));
		checkDateEnd.setInputText(DateTimeTool.parseDateString(new Date()));
		queryNumberTitle.setText(R.string.home_text_information_id);
		queryNumber.setInputText("");
		nameView.setInputText("");
		genderView.setDataChecked("");
		diagnosisView.setInputText("");
		diagnosisSureView.setDataChecked("");
		ageStartView.setInputText("");
		ageEndView.setInputText("");
		nationView.setInputText("");
	}

	/**
	 * true reads the device database, and false asks the server for the page at pageIndex. Callers
	 * pass whether the selected segment is not 0.
	 */
	private void query(boolean isLocal) {
		if (isLocal) {
			getLocalList();
		} else {
			getHttpList();
		}
	}

	/**
	 * Fills the three summary counters for the current user; it runs on every onStart and after a
	 * server delete.
	 */
	private void queryStatistical() {
		HttpUtil.historyStatistical(this, ConstantUtil.user.getOid(), new HttpUtil.CallBackStatistical() {
			@Override
			public void getStatistical(int info, int check, int picture) {
				statisticalInfo.setText(formatCount(info));
				statisticalCheck.setText(formatCount(check));
				statisticalPicture.setText(formatCount(picture));
			}
		});
	}

	/**
	 * The database read runs on a new thread. Its result comes back through handler, which also
	 * closes this loading dialog and ends the refresh.
	 */
	private void getLocalList() {
		LoadingDialog.show(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Patient> response = PatientModelDB.getPatientList(HistoryActivity.this);
				Message message = new Message();
				message.obj = response;
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * 服务端分页
	 */
	private void getHttpList() {

		// Only filled fields go into the map, except the two check dates, which are always sent.
		Map<String, Object> condition = new HashMap<>();

		// The title text, chosen from the bubble menu, decides which identifier key receives the
		// typed number.
		if (queryNumberTitle.getText().toString().equals(getString(R.string.home_text_information_id))) {
			if (queryNumber.getInputText() != null && queryNumber.getInputText().trim().length() > 0) {
				condition.put("osac1_1", queryNumber.getInputText().trim());
			}

		} else if (queryNumberTitle.getText().toString().equals(getString(R.string.home_text_information_hospital_number))) {
			if (queryNumber.getInputText() != null && queryNumber.getInputText().trim().length() > 0) {
				condition.put("osac1_2", queryNumber.getInputText().trim());
			}

		} else if (queryNumberTitle.getText().toString().equals(getString(R.string.home_text_information_card_id))) {
			if (queryNumber.getInputText() != null && queryNumber.getInputText().trim().length() > 0) {
				condition.put("osac1_3", queryNumber.getInputText().trim());
			}

		}

		if (nameView.getInputText() != null && nameView.getInputText().trim().length() != 0) {
			condition.put("osac1_4", nameView.getInputText().trim());
		}

		// Unlike the text fields, the radio values are checked only for null, not for blank
		// content.
		if (genderView.getDataChecked() != null) {
			condition.put("osac1_5", genderView.getDataChecked().trim());
		}

		if (diagnosisView.getInputText() != null && diagnosisView.getInputText().trim().length() != 0) {
			// The diagnosis text is parsed into a temporary Patient so that its per-item values
			// can be read back by key.
			Patient patient = new Patient();
			patient.setDiagnosis(this, diagnosisView.getInputText());

			// The count of comma-separated entries in the diagnosis resource sets how many keys
			// are checked: with three entries, osac1_9_1_1 to osac1_9_1_3. Only non-empty values
			// are sent.
			int diagnosisCount = getResources().getString(R.string.window_ghd_diagnossis).split(",").length;
			for (int i = 0; i < diagnosisCount; i++) {
				String value = patient.getSection01Value("osac1_9_1_" + (i + 1));
				if (value.length() > 0) {
					condition.put("osac1_9_1_" + (i + 1), value);
				}
			}

			String value = patient.getSection01Value("osac1_9_2");
			if (value.length() > 0) {
				condition.put("osac1_9_2", value);
			}
		}

		if (diagnosisSureView.getDataChecked() != null) {
			condition.put("osac1_9_3", diagnosisSureView.getDataChecked().trim());
		}
		if (nationView.getInputText() != null && nationView.getInputText().trim().length() != 0) {
			// The condition carries nationality as a list, here holding the single chosen value.
			List<String> nations = new ArrayList<>();
			nations.add(nationView.getInputText().trim());
			condition.put("osac1_8", nations);
		}

		// When only one age bound is non-null, the other is filled in: a lone lower bound gets the
		// upper value "200", and a lone upper bound gets the lower value "0". When both are
		// non-null, both typed values are sent.
		if (ageStartView.getInputText() != null) {
			condition.put("osac2_2_1", ageStartView.getInputText().trim());
			if (ageEndView.getInputText() == null) {
				condition.put("osac2_2_2", "200");
			}
		}

		if (ageEndView.getInputText() != null) {
			condition.put("osac2_2_2", ageEndView.getInputText().trim());
			if (ageStartView.getInputText() == null) {
				condition.put("osac2_2_1", "0");
			}
		}
		condition.put("osac2_1_1", checkDateStart.getInputText());
		condition.put("osac2_1_2", checkDateEnd.getInputText());

		// pageIndex and pageSize select which slice of the matching records the server returns.
		HttpUtil.historyQuery(HistoryActivity.this, ConstantUtil.user.getOid(), pageIndex, pageSize, condition, new HttpUtil.CallBackPatientList() {
			@Override
			public void getPatients(List<Patient> response, int total) {
				totalCount = total;
				endRefresh();
				// Row numbers count down across pages. A fresh list starts from the server total,
				// and later pages start one below the last shown number. With a total of 25 the
				// first call passes 25; if the last row then holds 16, the next page passes 15.
				if (response.size() > 0) {
					int startNumber = totalCount;
					int size = listSource.size();
					if (size > 0) {
						startNumber = listSource.get(listSource.size() - 1).getNumber() - 1;
					}

					// pageIndex advances only when rows arrived, so an empty page leaves it in
					// place for the next load-more.
					listSource.addAll(HistoryAdapterModel.toItem(response, startNumber));
					pageIndex++;
					adapter.updateListView(listSource);

				} else if (listSource.size() == 0) {
					adapter.updateListView(listSource);
				}
			}

			@Override
			public void onFail() {
				// A failure only stops the indicators; the rows and pageIndex stay as they were.
				endRefresh();
			}
		});
	}

	/**
	 * Called from both result paths; the load-more indicator is ended only while one is running.
	 */
	private void endRefresh() {
		refreshLayout.endRefreshing();
		if (refreshLayout.isLoadingMore()) {
			refreshLayout.endLoadingMore();
		}
	}

	@Override
	public void onClick(View v) {
		// Clearing resets every filter and reruns the search.
		if (v.getId() == R.id.navigation_clear) {
			clear();
			refreshLayout.beginRefreshing();

		} else if (v.getId() == R.id.history_input_query_number_title) {
			// The chosen label becomes the title, which switches the identifier key used by
			// getHttpList, and the search reruns.
			BubblePopupWindow.show(HistoryActivity.this, queryNumberTitle,
					new String[] { getString(R.string.home_text_information_id), getString(R.string.home_text_information_hospital_number), getString(R.string.home_text_information_card_id) },
					Gravity.BOTTOM, new BubblePopupWindow.BubblePopupWindowListener() {
						@Override
						public void onItemClicked(int index, String value) {
							queryNumberTitle.setText(value);
							refreshLayout.beginRefreshing();
						}
					});

		} else if (v.getId() == R.id.history_input_query_more_button) {
			// Shows or hides the extra filter fields.
			moreLayout.setVisibility(moreLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Each search action or radio change restarts from page 0 with the current filters.
	 */
	@Override
	public void onInputViewSearchEvent() {
		refreshLayout.beginRefreshing();
	}

	@Override
	public void onRadioGroupViewChanged(RadioGroupView group, RadioButton button, int index) {
		refreshLayout.beginRefreshing();
	}

	@Override
	public void onClick(int id) {
		// Each picker is started for a result; its value comes back in onActivityResult under the
		// matching request code.
		switch (id) {
		case R.id.history_input_query_check_date_start:
			DatePickerWindow.show(this, DateTimeTool.parseDate(checkDateStart.getInputText()), 2, RESULT_REQUEST_CHECK_DATE_START);
			break;

		case R.id.history_input_query_check_date_end:
			DatePickerWindow.show(this, DateTimeTool.parseDate(checkDateEnd.getInputText()), 2, RESULT_REQUEST_CHECK_DATE_END);
			break;

		case R.id.history_input_query_diagnose:
			GHDWindow.show(this, diagnosisView.getInputText(), RESULT_REQUEST_DIAGNOSE);
			break;

		case R.id.history_input_query_nation:
			NationalityPickerWindow.show(this, RESULT_REQUEST_NATIONALITY);
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The shown rows come from the adapter: a refresh replaces listSource before its rows arrive.
		HistoryAdapterModel item = (HistoryAdapterModel) adapter.getItem(position);
		// 1: record is still uploading
		if (item.getPatient().getSalitState() == 1) {
			AlertUtil.showHistoryUploading(this);
			return;
		}

		// Opens the record in HomeActivity in non-home mode, passing the patient and this row's
		// section02 index.
		Intent intent = new Intent(HistoryActivity.this, HomeActivity.class);
		intent.putExtra(HomeActivity.VALUE_KEY_IS_HOME, false);
		intent.putExtra(HomeActivity.VALUE_KEY_MODEL, item.getPatient());
		intent.putExtra(HomeActivity.VALUE_KEY_SECTION02_INDEX, item.getSection02Index());
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int index, long id) {
		// Records still uploading cannot be deleted either; the long press is still consumed.
		// The pressed row is kept, since a pending refresh may change the rows before the answer.
		final HistoryAdapterModel item = (HistoryAdapterModel) adapter.getItem(index);
		if (item.getPatient().getSalitState() == 1) {
			AlertUtil.showHistoryUploading(this);
			return true;
		}
		// Deletion happens only after the user confirms.
		AlertUtil.showCommonDelete(this, new AlertUtil.CallBack() {
			@Override
			public void ok() {
				deleteItem(item);
			}
		});
		return true;
	}

	private void deleteItem(final HistoryAdapterModel item) {
		// A positive local database id means the record is stored on the device; otherwise it is
		// deleted on the server.
		if (item.getPatient().getSqlitId() > 0) {
			LoadingDialog.show(this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The delete returns the remaining local list, which the handler shows in
					// place of the current rows, whichever segment is selected.
					List<Patient> response = PatientModelDB.deletePatient(HistoryActivity.this, item.getPatient(), item.getSection02Index());
					Message message = new Message();
					message.obj = response;
					handler.sendMessage(message);
				}
			}).start();

		} else {
			HttpUtil.historyDelete(this, item.getPatient(), item.getSection02Index(), new HttpUtil.CallBackNull() {
				@Override
				public void ok() {
					// After a server delete the counts are fetched again and the list reloads from
					// page 0. The first visible position is read before the refresh and passed to
					// setSelection.
					queryStatistical();
					int position = listView.getFirstVisiblePosition();
					refreshLayout.beginRefreshing();
					listView.setSelection(position);
				}
			});
		}
	}

	/**
	 * Groups thousands with the default locale's separator: 1234567 becomes 1,234,567 where that
	 * separator is a comma.
	 */
	private String formatCount(int value) {
		DecimalFormat format = new DecimalFormat("#,###");
		return format.format(value);
	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		// A refresh starts over with page 0 and a new empty list, then runs the query for the
		// selected segment.
		pageIndex = 0;
		listSource = new ArrayList<>();
		query(segmentedView.getSelectedIndex() != 0);
	}

	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		// Loading more asks the server for the page at pageIndex; for the local segment it reloads
		// the whole list, which replaces the rows.
		query(segmentedView.getSelectedIndex() != 0);
		return false;
	}

	@Override
	public void onInputeViewTextChanged(View v, CharSequence s, int start, int before, int count) {
	}
}
