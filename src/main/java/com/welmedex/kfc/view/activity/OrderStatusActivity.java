/*
 * Shows the live status of one order and its online payment. A background thread repeatedly posts
 * order reloads to the UI thread through ProfileOrderViewModel. The observer then takes the first
 * returned order, fills the order details once, works out a payment status from the order's flags
 * and switches between three screens: payment processing, payment failed or order status. The
 * order status screen maps the delivery state to a percentage and icons, stops polling at 100, and
 * can schedule a survey push through OneSignalViewModel once. The polling thread reads the fields
 * reloadOrder, reloadOrderCount and reloadOrderIntervalInSeconds, the screen methods change them,
 * and onPause ends the polling.
 */
package com.welmedex.kfc.view.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.onesignal.OneSignal;
import com.welmedex.kfc.KFCApplication;
import com.welmedex.kfc.R;
import com.welmedex.kfc.adapter.OrderItemCellRecyclerViewAdapter;
import com.welmedex.kfc.base.BaseActivity;
import com.welmedex.kfc.model.OneSignalPushNotification;
import com.welmedex.kfc.model.Order;
import com.welmedex.kfc.model.OrderResponce;
import com.welmedex.kfc.model.Survey;
import com.welmedex.kfc.viewmodel.OneSignalViewModel;
import com.welmedex.kfc.viewmodel.ProfileOrderViewModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class OrderStatusActivity extends BaseActivity {
	private static final String TAG = OrderStatusActivity.class.getSimpleName();
	public static final String DATE_FORMAT_1 = "yyyy-MM-dd'T'HH:mm:ss.SSS";
	public static final String DATE_FORMAT_2 = "dd.MM.yyyy HH:mm";
	public static final String NOTIFICATION_CHANNEL_ID = "10001";
	private static final String default_notification_channel_id = "default";
	private static final String CHANNEL_ID = "10001";

	private TextView orderDate;
	private TextView orderNumber;
	private TextView orderNumberCode;
	private TextView deliveryPercentage;
	private ProgressBar orderStatusProgressBar;
	private TextView orderSum;
	private ImageView orderStatusPreparing;
	private ImageView orderStatusDelivering;
	private ImageView orderStatusDelivered;
	private ImageView orderStatusFirstLine;
	private ImageView orderStatusSecondLine;
	private TextView orderDescription;
	private TextView orderCodeText;
	private TextView welcomeMessage;
	private TextView toolbarText;

	private ConstraintLayout orderStatusIconsLayout;
	private RecyclerView orderItemRecyclerView;
	private ProfileOrderViewModel profileOrderViewModel;
	/**
	 * Parses order timestamps such as year-month-day, a 'T', then time with milliseconds; getTime
	 * is synchronized, so the two shared formatter instances are used by one caller at a time.
	 */
	private SimpleDateFormat oldDateFormat = new SimpleDateFormat(DATE_FORMAT_1, Locale.getDefault());
	private SimpleDateFormat newDateFormat = new SimpleDateFormat(DATE_FORMAT_2, Locale.getDefault());
	private OrderItemCellRecyclerViewAdapter orderItemAdapter;
	private String orderId = null;
	private int deliveringStatus = 0;
	/**
	 * Polling continues only while this is true; the loop condition and each posted runnable both
	 * check it.
	 */
	private boolean reloadOrder = true;
	private boolean sendSurveyNotification = true;
	private boolean isFirstLoad = true;
	/**
	 * Read by the polling loop before every iteration, so a screen change alters the remaining
	 * count mid-run: at i = 3, switching to the status screen sets 10, leaving iterations 4 to 9.
	 */
	private int reloadOrderCount = 60;
	/**
	 * Read when the thread goes to sleep, so a new value applies from the next pause onward.
	 */
	private int reloadOrderIntervalInSeconds = 10;
	private Thread reloadOrderThread;
	/**
	 * None of SUCCESS, FAIL or WAITING is contained in "UNKNOWN", so with this value the
	 * observer's payment chain picks no screen.
	 */
	private String paymentStatus = "UNKNOWN";
	private String paymentMethod;
	private ConstraintLayout paymentProcessingLayout;
	private ConstraintLayout paymentFailedLayout;
	private ImageView paymentProcessingImage;
	private ImageView paymentFailedImage;
	private OneSignalViewModel oneSignalViewModel;
	private Order currentOrder;

	/**
	 * Runs on every order response, including each poll.
	 */
	private final Observer<OrderResponce> orderObserver = new Observer<OrderResponce>() {
		@Override
		public void onChanged(final OrderResponce responce) {
			// Only the first order is used, so the response list must not be empty.
			currentOrder = responce.getOrders().get(0);
			loadOrderInfo(currentOrder);

			// Orders not paid online go straight to the order status screen.
			if (!isOnlinePayment()) {
				showOrderStatusScreen();
			}

			// Overwrites paymentStatus from the order's flags. This can replace a value taken from
			// the intent, and an order flagged with the payment problem becomes FAIL even when it
			// is not paid online.
			getOnlinePaymentStatus();

			// Matching is by substring and SUCCESS is checked first; with a status that contains
			// none of the three keywords, the screen stays as it was.
			if (isPaymentSuccessful()) {
				showOrderStatusScreen();
			} else if (isPaymentWaiting()) {
				showPaymentProcessingScreen();
			} else if (isPaymentFailed()) {
				showPaymentFailedScreen();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_status);
		// Both view models are scoped to this activity, so their LiveData belongs to this screen.
		profileOrderViewModel = new ViewModelProvider(this).get(ProfileOrderViewModel.class);
		oneSignalViewModel = new ViewModelProvider(this).get(OneSignalViewModel.class);

		orderId = getIntent().getStringExtra("selected_order_item");
		paymentMethod = getPaymentMethodExtra();

		setupToolbar();
		initializeView();

		// The observer is registered before polling starts, so the first response is delivered to
		// it.
		profileOrderViewModel.onOrderResponceSuccess().observe(this, orderObserver);

		// Hides all three areas until a status is known, overriding the visibility set in
		// initializeView.
		hideLayouts();

		// The intent extra gives an initial screen before the first order response arrives.
		// Otherwise paymentStatus keeps its default.
		if (getIntent().hasExtra("PAYMENT_STATUS")) {
			paymentStatus = getIntent().getStringExtra("PAYMENT_STATUS");

			if (paymentStatus.contains("WAITING")) {
				showPaymentProcessingScreen();
			} else if (paymentStatus.contains("FAIL")) {
				showPaymentFailedScreen();
			}
		}

		// Read once here; showOrderStatusScreen and onPause later clear it.
		sendSurveyNotification = isSurveyEnabled();
		reloadOrder();
	}

	/**
	 * Removes the extra after reading it, so a later read of the same Intent returns false;
	 * without the extra the survey is disabled.
	 */
	private boolean isSurveyEnabled() {
		if (getIntent().hasExtra("ONESIGNAL_SURVEY")) {
			final boolean enableSurvey = getIntent().getBooleanExtra("ONESIGNAL_SURVEY", false);

			getIntent().removeExtra("ONESIGNAL_SURVEY");

			return enableSurvey;
		}

		return false;
	}

	private void initializeView() {
		orderStatusProgressBar = findViewById(R.id.statusProgressBar);
		orderDate = findViewById(R.id.text_order_at_date);
		orderNumber = findViewById(R.id.text_order_number_number);
		deliveryPercentage = findViewById(R.id.textOrderPercentage);
		orderNumberCode = findViewById(R.id.order_code_number);
		orderSum = findViewById(R.id.text_order_total_sum);
		orderStatusPreparing = findViewById(R.id.order_status_preparing);
		orderStatusDelivering = findViewById(R.id.order_status_delivering);
		orderStatusDelivered = findViewById(R.id.order_status_delivered);
		orderStatusFirstLine = findViewById(R.id.order_line_first);
		orderStatusSecondLine = findViewById(R.id.order_line_second);
		orderDescription = findViewById(R.id.text_order_description);
		orderCodeText = findViewById(R.id.text_order_code);
		welcomeMessage = findViewById(R.id.text_order_status_welcome);
		orderStatusIconsLayout = findViewById(R.id.order_status_state);
		paymentProcessingLayout = findViewById(R.id.layout_payment_processing);
		paymentProcessingImage = findViewById(R.id.payment_processing_image);
		paymentFailedLayout = findViewById(R.id.layout_payment_failed);
		paymentFailedImage = findViewById(R.id.payment_failed_image);
		orderItemRecyclerView = findViewById(R.id.order_item_recycler_view);

		// A plain vertical list, not reversed, for the order's line items.
		orderItemRecyclerView.setLayoutManager(new LinearLayoutManager(
				this,
				RecyclerView.VERTICAL,
				false
		));

		setOrderStatusLayoutVisibility(View.INVISIBLE);
		setPaymentProcessingLayoutVisibility(View.INVISIBLE);
		setPaymentFailedLayoutVisibility(View.VISIBLE);
	}

	private void hideLayouts() {
		setPaymentProcessingLayoutVisibility(View.INVISIBLE);
		setPaymentFailedLayoutVisibility(View.INVISIBLE);
		setOrderStatusLayoutVisibility(View.INVISIBLE);
	}

	private void setupToolbar() {
		final Toolbar toolbar = findViewById(R.id.order_status_toolbar);
		toolbarText = findViewById(R.id.order_status_toolbar_title);
		toolbarText.setText(R.string.order_status_activity_title);
		setSupportActionBar(toolbar);

		// The up arrow reports android.R.id.home, which onOptionsItemSelected routes to
		// onBackPressed.
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
	}

	/**
	 * Schedules a survey push for this device. It needs a OneSignal user id, a non-empty
	 * restaurant id, an order id of at least two characters and a Survey that passes isValid;
	 * without any of these it returns quietly.
	 */
	private void sendDelayedSurveyNotification	() {
		// Runs before any check, so the stored incentive code is removed even when no notification
		// is sent.
		clearIncentiveCode();

		// requireNonNull throws if OneSignal has no device state; a null user id becomes an empty
		// string and hits the early return below.
		String userId = Objects.requireNonNull(OneSignal.getDeviceState()).getUserId() == null
				? ""
				: OneSignal.getDeviceState().getUserId();

		if (userId == null || userId.trim().isEmpty()) {
			return;
		} else {
			// currentOrder is set by the observer before showOrderStatusScreen calls this method.
			if (currentOrder.getAttributes().getRestaurantId() == null) {
				return;
			}

			final String restaurantId = currentOrder.getAttributes().getRestaurantId();
			final String surveyText = getString(R.string.survey_notification_text_bg);
			// Last two digits of the order id
			final String orderNumber = currentOrder
					.getId()
					.substring(currentOrder.getId().length() - 2);
			// The survey date is the moment the push is built, not the order's completion time.
			final Date orderDate = new Date();

			KFCApplication.getInstance()
					.getCurrentCustomer()
					.getCustomerDetails()
					.getAttributes()
					.getFirstName();

			String customerId = "123456";

			if (restaurantId.isEmpty()) {
				return;
			} else {
				Survey survey = new Survey();
				survey.setLocalStoreId(restaurantId);
				survey.setDate(orderDate);
				survey.setTransactionOrderNumber(orderNumber);
				survey.setVisit(Survey.Visit.DELIVERY);
				survey.setOrderType(Survey.OrderType.MOBILE_APP);
				survey.setSource(Survey.Source.MOBILE_APP);
				survey.setCustomerId(customerId);

				// An invalid survey sends nothing.
				if (!survey.isValid()) {
					return;
				}

				// The survey's string form travels in the push data under the surveyUrl key.
				final String surveyUrl = survey.toString();

				OneSignalPushNotification pushNotification = OneSignalPushNotification.getInstance();
				/* OneSignal app id */
				String applicationId = "YOUR_ONESIGNAL_APP_ID";
				pushNotification.setAppId(applicationId);
				pushNotification.setNotificationText(surveyText);
				// Targets only this device's OneSignal user id.
				pushNotification.includePlayerId(userId);
				pushNotification.addData("surveyUrl", surveyUrl);
				// Delivery is held back for three hours after the request.
				pushNotification.sendAfterHours(3);

				oneSignalViewModel.sendPushNotification(pushNotification.toJsonObject());
			}
		}
	}

	/**
	 * Each iteration posts one reload to the UI thread and then sleeps. At the starting values
	 * that is up to 60 reloads 10 seconds apart, about ten minutes. After the status screen
	 * appears, it becomes at most 10 reloads 300 seconds apart.
	 */
	private void reloadOrder() {
		reloadOrderThread = new Thread() {
			@Override
			public void run() {
				for (int i = 0; i < reloadOrderCount && reloadOrder; i++) {
					try {
						// The reload runs on the main thread because it touches the view model and
						// the views.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								getMessages();

								// The flag is checked again because it can turn false between
								// posting this runnable and running it.
								if (!reloadOrder) {
									return;
								}

								profileOrderViewModel.getOrders(orderId);
							}
						});

						// The interval is 0 after the failed screen, but the loop then ends on its
						// next check because reloadOrder is false and the count is 0.
						Thread.sleep(reloadOrderIntervalInSeconds * 1000);
					} catch (final InterruptedException e) {
						e.printStackTrace();

						return;
					}
				}
			}
		};

		reloadOrderThread.start();
	}

	/**
	 * The drawable resource must be an animation list, or the cast to AnimationDrawable fails.
	 */
	private void loadImageAnimation(ImageView img, int animation) {
		img.setBackgroundResource(animation);
		AnimationDrawable processAnimation = (AnimationDrawable) img.getBackground();
		processAnimation.start();
	}

	private void startPaymentProcessingAnimation() {
		loadImageAnimation(paymentProcessingImage, R.drawable.payment_processing_animation);
	}

	private void startPaymentFailedAnimation() {
		loadImageAnimation(paymentFailedImage, R.drawable.payment_failed_animation);
	}

	/**
	 * Stage one: only the preparing icon animates, the later icons are inactive and both
	 * connecting lines are gray.
	 */
	private void startOrderStatusPreparing() {
		loadImageAnimation(orderStatusPreparing, R.drawable.order_preparing_animation);
		orderStatusDelivering.setBackgroundResource(R.drawable.ic_frame_delivering_inactive);
		orderStatusDelivered.setBackgroundResource(R.drawable.ic_frame_delivered_inactive);
		orderStatusFirstLine.setBackgroundResource(R.drawable.ic_line_gray);
		orderStatusSecondLine.setBackgroundResource(R.drawable.ic_line_gray);
	}

	/**
	 * Stage two: preparing shows its finished frame, the first line turns red and delivered stays
	 * inactive.
	 */
	private void startOrderStatusDelivering() {
		loadImageAnimation(orderStatusDelivering, R.drawable.order_delivering_animation);
		orderStatusPreparing.setBackgroundResource(R.drawable.chicken_frame_1);
		orderStatusDelivered.setBackgroundResource(R.drawable.ic_frame_delivered_inactive);
		orderStatusFirstLine.setBackgroundResource(R.drawable.ic_line_red);
		orderStatusSecondLine.setBackgroundResource(R.drawable.ic_line_gray);
	}

	/**
	 * Final stage: both earlier icons show finished frames and both lines are red.
	 */
	private void startOrderStatusDelivered() {
		loadImageAnimation(orderStatusDelivered, R.drawable.order_delivered_animation);
		orderStatusPreparing.setBackgroundResource(R.drawable.chicken_frame_1);
		orderStatusDelivering.setBackgroundResource(R.drawable.truck1);
		orderStatusFirstLine.setBackgroundResource(R.drawable.ic_line_red);
		orderStatusSecondLine.setBackgroundResource(R.drawable.ic_line_red);
	}

	/**
	 * The animation starts only when the layout is shown; hiding the layout does not stop the
	 * animation.
	 */
	private void setPaymentFailedLayoutVisibility(final int visible) {
		if (visible == View.VISIBLE) {
			startPaymentFailedAnimation();
		}

		paymentFailedLayout.setVisibility(visible);
	}

	private void setPaymentProcessingLayoutVisibility(final int visible) {
		if (visible == View.VISIBLE) {
			startPaymentProcessingAnimation();
		}

		paymentProcessingLayout.setVisibility(visible);
	}

	/**
	 * Only the status widgets are toggled; the date, number, sum and item list keep their layout
	 * visibility.
	 */
	private void setOrderStatusLayoutVisibility(final int visible) {
		welcomeMessage.setVisibility(visible);
		orderCodeText.setVisibility(visible);
		orderNumberCode.setVisibility(visible);
		orderDescription.setVisibility(visible);
		orderStatusProgressBar.setVisibility(visible);
		deliveryPercentage.setVisibility(visible);
		orderStatusIconsLayout.setVisibility(visible);
	}

	/**
	 * Needs currentOrder, so it is valid only after the first response.
	 */
	private boolean isOnlinePayment() {
		return currentOrder.getAttributes().isOnlinePayment();
	}

	private boolean isPaymentSuccessful() {
		return paymentStatus.contains("SUCCESS");
	}

	private boolean isPaymentFailed() {
		return paymentStatus.contains("FAIL");
	}

	private boolean isPaymentWaiting() {
		return paymentStatus.contains("WAITING");
	}

	/**
	 * Precedence: the problem flag gives FAIL; otherwise an online payment gives SUCCESS if
	 * processed and WAITING if not. An order that is not paid online and has no problem flag keeps
	 * its previous status.
	 */
	private void getOnlinePaymentStatus() {
		final boolean boricaNavProblem = currentOrder.getAttributes().isBoricaNavProblem();
		final boolean boricaProcessed = currentOrder.getAttributes().isBoricaProcessed();
		final boolean isOnlinePayment = isOnlinePayment();

		if (boricaNavProblem) {
			paymentStatus = "FAIL";
		} else if (isOnlinePayment && boricaProcessed) {
			paymentStatus = "SUCCESS";
		} else if (isOnlinePayment) {
			paymentStatus = "WAITING";
		}
	}

	private void loadOrderInfo(final Order order) {
		if (!isFirstLoad) {
			/* Order details are filled in only on the first load */
			return;
		}

		// Cleared before filling, so later polls only refresh the delivery status.
		isFirstLoad = false;

		// getTime returns the raw value if it cannot be parsed.
		orderDate.setText(getTime(order.getAttributes().getCompletedAt()));
		orderNumber.setText(order.getId());
		orderNumberCode.setText(order.getId());
		orderSum.setText(constructPriceToCorrectString(order.getAttributes().getTotalOrderSum()));
		orderItemAdapter = new OrderItemCellRecyclerViewAdapter(this);
		orderItemAdapter.setOrderList(order.getAttributes().getLineItems().getData());
		orderItemRecyclerView.setAdapter(orderItemAdapter);
	}

	private void loadDeliveryStatus(final Order order) {
		deliveringStatus = getPercentageStatus(order.getAttributes().getDeliveryState());

		// A delivered order ends polling; the thread stops at its next loop check.
		if (deliveringStatus == 100) {
			reloadOrder = false;
		}

		// For example, the state "delivering" shows 70% and a progress bar at 70.
		deliveryPercentage.setText(deliveringStatus + "%");
		orderStatusProgressBar.setProgress(getPercentageStatus(order.getAttributes().getDeliveryState()));
		switchOrderStatusIcons(deliveringStatus);
	}

	/**
	 * Removes the incentive code and its expiry from the app's private preferences; apply writes
	 * the change in the background.
	 */
	private void clearIncentiveCode() {
		String INCENTIVE_CODE_PREFS = "prefs_kfc_incentive_code";
		String INCENTIVE_CODE_PREFS_EXPIRE_DATE = "prefs_kfc_incentive_code_expire_date";

		final SharedPreferences preferences =
				getSharedPreferences(
						"com.welmedex.kfc",
						Context.MODE_PRIVATE
				);

		if (preferences == null) {
			return;
		}

		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(INCENTIVE_CODE_PREFS);
		editor.remove(INCENTIVE_CODE_PREFS_EXPIRE_DATE);
		editor.apply();
	}

	/**
	 * Polling slows to at most 10 reloads five minutes apart.
	 */
	private void showOrderStatusScreen() {
		reloadOrderCount = 10;
		reloadOrderIntervalInSeconds = 5 * 60;

		setOrderStatusLayoutVisibility(View.VISIBLE);
		setPaymentProcessingLayoutVisibility(View.INVISIBLE);
		setPaymentFailedLayoutVisibility(View.INVISIBLE);

		// The flag is cleared first, so at most one survey push is requested per activity.
		if (sendSurveyNotification) {
			sendSurveyNotification = false;
			sendDelayedSurveyNotification();
		}

		// Runs on every response that reaches this screen, so the progress and icons follow each
		// poll.
		loadDeliveryStatus(currentOrder);
	}

	/**
	 * Restores fast polling, at most 60 reloads ten seconds apart, while the payment is pending.
	 */
	private void showPaymentProcessingScreen() {
		reloadOrderCount = 60;
		reloadOrderIntervalInSeconds = 10;

		setOrderStatusLayoutVisibility(View.INVISIBLE);
		setPaymentProcessingLayoutVisibility(View.VISIBLE);
		setPaymentFailedLayoutVisibility(View.INVISIBLE);
	}

	/**
	 * A failed payment is final: polling stops and the count and interval drop to zero.
	 */
	private void showPaymentFailedScreen() {
		setOrderStatusLayoutVisibility(View.INVISIBLE);
		setPaymentProcessingLayoutVisibility(View.INVISIBLE);
		setPaymentFailedLayoutVisibility(View.VISIBLE);
		reloadOrder = false;
		reloadOrderCount = 0;
		reloadOrderIntervalInSeconds = 0;
	}

	/**
	 * Only 20, 70 and 100 change the icons; 0, from an unknown state, leaves them as they were.
	 */
	private void switchOrderStatusIcons(int percentage) {
		switch (percentage) {
			case 20:
				startOrderStatusPreparing();
				break;
			case 70:
				startOrderStatusDelivering();
				break;
			case 100:
				startOrderStatusDelivered();
				break;
			default:
				break;
		}
	}

	/**
	 * The comparison ignores case, so "Delivered" gives 100; any other state gives 0, and a null
	 * state throws.
	 */
	private int getPercentageStatus(final String status) {
		int percentage = 0;

		if (status.equalsIgnoreCase("preparing")) {
			percentage = 20;
		}

		if (status.equalsIgnoreCase("delivering")) {
			percentage = 70;
		}

		if (status.equalsIgnoreCase("delivered")) {
			percentage = 100;
		}

		return percentage;
	}

	/**
	 * Turns a timestamp in the first pattern into day.month.year hour:minute. If parsing fails,
	 * the exception is printed and the input is returned unchanged.
	 */
	public synchronized String getTime(final String string) {
		Date date = null;

		try {
			date = oldDateFormat.parse(string);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (date == null) {
			return string;
		}

		return newDateFormat.format(date);
	}

	/**
	 * Defaults to "UNKNOWN" when the extra is absent.
	 */
	private String getPaymentMethodExtra() {
		if (!getIntent().hasExtra("PAYMENT_METHOD")) {
			return "UNKNOWN";
		}

		return getIntent().getStringExtra("PAYMENT_METHOD");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Polling starts only in onCreate, so after a pause this screen no longer reloads the
		// order.
		reloadOrder = false;
		// Wakes the thread if it is sleeping so it can exit at once.
		reloadOrderThread.interrupt();
		// Blocks any survey push that a response arriving later would trigger.
		sendSurveyNotification = false;
	}

	@Override
	public void onBackPressed() {
		// Result code 3 is what the calling activity receives when this screen closes by back or
		// up.
		setResult(3);
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home, menu);

		// The shared menu's delete-cart entry is hidden on this screen.
		MenuItem item = menu.findItem(R.id.action_delete_cart);
		item.setVisible(false);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int menuItemId = item.getItemId();

		// The call action is consumed here; the home action goes through onBackPressed and then on
		// to the superclass.
		if (menuItemId == R.id.action_call) {
			callKfcSupport();

			return true;
		}

		if (menuItemId == android.R.id.home) {
			onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}
}
