/*
 * Collects a star rating and a written review for one taxi order and sends them to the server.
 * Callers open it through show, which puts the order id and a reservation flag into the intent;
 * onCreate reads both back. The rating bar keeps a text label in step with the stars. The submit
 * button checks both inputs before running a background task, and that task's result either closes
 * the screen or shows a toast.
 */
package com.garvidor.szjt.ui.taxi;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.hualong.framework.kit.StringKit;
import com.hualong.framework.log.Logger;
import com.hualong.framework.view.MyToast;
import com.garvidor.szjt.R;
import com.garvidor.szjt.bean.CommonResult;
import com.garvidor.szjt.data.TaxiServiceCenter;
import com.garvidor.szjt.ui.BackActivity;

public class EvaluationActivity extends BackActivity {
	private final String TAG = getClass().getSimpleName();

	private RatingBar mRatingBar;
	private TextView mTvStarName;
	private EditText mEtEvaluation;
	private Button mBtnEvaluation;

	private ProgressDialog mpDialog;

	private String orderId;
	private boolean isReservation;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluation);
		setTitle(R.string.evaluation_title);
		initView();
		orderId = getIntent().getStringExtra("EXTRA_ORDER_ID");
		// The key must match the one show writes for the reservation flag. A missing extra
		// defaults to false.
		isReservation = getIntent().getBooleanExtra("EXTRA_IS_EVALUATION", false);
	}

	private void initView() {
		mRatingBar = (RatingBar) findViewById(R.id.ratingBar_evaluation);
		mTvStarName = (TextView) findViewById(R.id.textView_star);
		mEtEvaluation = (EditText) findViewById(R.id.editText_evaluation);
		mBtnEvaluation = (Button) findViewById(R.id.button_toevaluation);

		mpDialog = new ProgressDialog(this);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setTitle("提示");
		mpDialog.setMessage("正在为您提交评价...");
		mpDialog.setIndeterminate(false);
		// Because the dialog cannot be cancelled, the user stays blocked while the request runs;
		// only onPostExecute dismisses it.
		mpDialog.setCancelable(false);

		mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// Only whole-star values match a branch, so a fractional rating such as 2.5 leaves
				// the previous label in place. Ratings 2 and 3 share the same label.
				if (rating == 0) {
					mTvStarName.setText("请打分！");
				} else if (rating == 1) {
					mTvStarName.setText("很差！");
				} else if (rating == 2) {
					mTvStarName.setText("一般！");
				} else if (rating == 3) {
					mTvStarName.setText("一般！");
				} else if (rating == 4) {
					mTvStarName.setText("很好！");
				} else if (rating == 5) {
					mTvStarName.setText("非常好！");
				}
			}
		});

		mBtnEvaluation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		float rate = mRatingBar.getRating();
		// A zero rating stops submission with a toast. Text that is empty after trimming, such as
		// only spaces, sets an error on the field instead.
		if (rate == 0) {
			MyToast.show(R.string.evaluation_msg);
			return;
		}
		String content = mEtEvaluation.getText().toString().trim();
		if (StringKit.isEmpty(content)) {
			mEtEvaluation.setError(getString(R.string.msg_blank));
			return;
		}

		// Each click builds a new task, since an AsyncTask instance can execute only once.
		new EvaluateTask(rate, content).execute();
	}

	class EvaluateTask extends AsyncTask<Void, Void, CommonResult> {
		private float rating;
		private String content;

		public EvaluateTask(float rating, String content) {
			this.rating = rating;
			this.content = content;
		}

		@Override
		protected CommonResult doInBackground(Void... params) {
			CommonResult result = null;
			try {
				// Casting to int truncates the rating, so 3.5 stars is sent as 3. Any exception is
				// logged and leaves result null.
				result = TaxiServiceCenter.submitTaxiOrderEvaluation(orderId,(int) rating, content, isReservation);
			} catch (Exception e) {
				Logger.e(TAG, e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			mpDialog.show();
		}

		@Override
		protected void onPostExecute(CommonResult result) {
			mpDialog.dismiss();
			// A null result means the request threw, which is reported as a network problem. An
			// unsuccessful result with an empty message shows nothing and keeps the screen open
			// for another try.
			if (result != null) {
				if (result.isSuccessful()) {
					MyToast.show(R.string.evaluation_success);
					EvaluationActivity.this.finish();
				}else{
					if(StringKit.isNotEmpty(result.getMessage())){
						MyToast.show(result.getMessage());
					}
				}
			}else{
				MyToast.show(R.string.msg_please_check_network);
			}
		}
	}

	public static void show(Context mContext, String order, boolean isReservation) {
		// Returns without starting anything when there is no context or the order id is empty.
		if (null == mContext || TextUtils.isEmpty(order)) return;
		Intent intent = new Intent();
		intent.setClass(mContext, EvaluationActivity.class);
		intent.putExtra("EXTRA_ORDER_ID", order);
		intent.putExtra("EXTRA_IS_EVALUATION", isReservation);
		mContext.startActivity(intent);
	}
}
