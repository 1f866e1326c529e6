/*
 * Shows the user's loyalty club card, or a prompt to add one, and sends new card requests. The
 * view model is created in onCreate, so it already exists when onCreateView registers
 * clubCardObserver and when onResume asks for the card. Each result reaches the observer, which
 * either shows a message dialog, fills the card layout (level image, points, name, QR bitmap), or
 * shows the no-card layout. The add button opens a form dialog. Its fields become a JSON body that
 * goes to the view model while a progress bar shows. clubCardInstance, set by the observer,
 * decides where the more-info links lead.
 */
package com.welmedex.kfc.view.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidmads.library.qrgenearator.QRGEncoder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.gson.JsonObject;
import com.welmedex.kfc.R;
import com.welmedex.kfc.base.BaseFragment;
import com.welmedex.kfc.model.ClubCard;
import com.welmedex.kfc.utility.PopDialog;
import com.welmedex.kfc.viewmodel.ProfileClubViewModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

public class ProfileClubFragment extends BaseFragment {

    private static final String TAG = ProfileClubFragment.class.getSimpleName();
    private TextView clubCardNumber;
    private TextView clubCardPoints;
    private TextView moreInfoTextView;
    private TextView moreInfoTextView2;
    private TextView qrCodeTextView;
    private TextView clubCardFullName;
    private TextView clubCardName;
    private TextView clubCardFamily;
    private ProfileClubViewModel clubCardViewModel;
    /**
     * Both objects live as long as the fragment and are reused on every submit.
     * constructCardDetails overwrites the same keys, so a second request sends the latest field
     * values in the same JSON objects.
     */
    private JsonObject clubCardObj = new JsonObject();
    private JsonObject jsonObj = new JsonObject();
    private ConstraintLayout noClubCardLayout;
    private ConstraintLayout haveClubCardLayout;
    private ImageView clubCardImage;
    private TextView pointsToNextLevel;
    private ProgressBar createCardProgressBar;
    private ImageView clubCardQRCode;
    private AppCompatButton addCardButton;
    /**
     * Set only by the observer: the last card that had a number, or null after a no-card result.
     * moreInfoTextViewListener reads it to choose a destination.
     */
    private ClubCard clubCardInstance = null;
    private AppCompatEditText nameEditText;
    private AppCompatEditText familyEditText;
    private AppCompatEditText phoneEditText;
    private AppCompatEditText cardNumberEditText;

    /**
     * Written by afterTextChangedListener each time text in any of the three form fields changes.
     */
    private boolean isText = false;
    /**
     * Receives every club card result from the view model, both from loading the card and from
     * creating one, and picks one of three outcomes.
     */
    private final Observer<ClubCard> clubCardObserver = new Observer<ClubCard>() {
        @Override
        public void onChanged(@Nullable ClubCard clubCard) {
            // A response carrying a message is shown only as a dialog, even if it also holds card
            // data. In that branch the layouts and progress bar keep their current state, unless
            // it is a failure (see showMessage).
            if (clubCard != null && clubCard.getMessage() != null) {
                showMessage(clubCard);
            } else if (clubCard != null && clubCard.getCardData().getAttributes().getNumber() != null) {
                setClubCardInstance(clubCard);
                setNoClubCardLayoutVisibility(View.GONE);
                setClubCardLayoutVisibility(View.VISIBLE);
                setClubCardViewData(clubCard);
                setProgressBarVisibility(View.GONE);
            } else {
                // Clearing the cached card sends the more-info links to the club card screen. The
                // add button, disabled on submit, is enabled again.
                setClubCardInstance(null);
                setClubCardLayoutVisibility(View.GONE);
                setNoClubCardLayoutVisibility(View.VISIBLE);
                setProgressBarVisibility(View.GONE);
                addCardButton.setEnabled(true);
            }
        }

        // Reads the card attributes and fills the card views. Missing level and
        // points-to-next-level values become empty strings, so the level switch and the string
        // format never receive null.
        private void setClubCardViewData(ClubCard clubCard) {
            String cardNumber = clubCard.getCardData().getAttributes().getNumber().toString();
            String points = clubCard.getCardData().getAttributes().getPoints();
            String level = clubCard.getCardData().getAttributes().getSchemaCode() != null ? clubCard.getCardData().getAttributes().getSchemaCode() : "";
            String pointsNextLevel = clubCard.getCardData().getAttributes().getPointsNextLevel() != null ? clubCard.getCardData().getAttributes().getPointsNextLevel() : "";
            Date dateNextLevel = clubCard.getCardData().getAttributes().getDateNextLevel();
            // With no next-level date, a far-future date parsed from a fixed literal is shown
            // instead. The current date is only the fallback if that parse throws.
            if (dateNextLevel == null) {
                try {
                    dateNextLevel = new SimpleDateFormat("yyyy-MM-dd").parse("9999-12-31");
                } catch (ParseException e) {
                    dateNextLevel = new Date();
                }
            }
            String dateNextLevelStr = new SimpleDateFormat("yyyy-MM-dd").format(dateNextLevel);
            // First and last name are joined by one space, and a missing part becomes empty. A
            // first name with no last name therefore shows the first name followed by a trailing
            // space.
            String clubCardFullNAme = String.format("%s %s",
                    (clubCard.getCardData().getAttributes().getFirstName() != null) ? clubCard.getCardData().getAttributes().getFirstName() : "",
                    (clubCard.getCardData().getAttributes().getLastName() != null) ? clubCard.getCardData().getAttributes().getLastName() : "");

            int imageId = getClubCardImageId(level);
            clubCardImage.setImageDrawable(getResources().getDrawable(imageId));
            pointsToNextLevel.setText(getString(R.string.points_to_next_level, pointsNextLevel, dateNextLevelStr));
            clubCardNumber.setText("Карта №: " + cardNumber);
            clubCardPoints.setText("Точки: " + points + " т.");
            clubCardFullName.setText(clubCardFullNAme);
            //construct QR bitmap and set it to the ImageView
            Bitmap qrBitmap = createBitmapQR(";778=129210000=" + cardNumber + "?");
            clubCardQRCode.setImageBitmap(qrBitmap);
        }

        // Compares the level case-insensitively, and an empty level falls to the generic card
        // image. The prefix check afterwards also maps variants to the platinum image:
        // "platinum_plus" becomes "PLATINUM_PLUS", misses every case, and is then caught by the
        // "PLATIN" prefix.
        private int getClubCardImageId(String level) {
            int clubCardImage;
            switch (level.toUpperCase()) {
                case "BRONZE":
                    clubCardImage = R.drawable.kfc_card_bronze;
                    break;
                case "SILVER":
                    clubCardImage = R.drawable.kfc_card_silver;
                    break;
                case "GOLD":
                    clubCardImage = R.drawable.kfc_card_gold;
                    break;
                case "PLATINUM":
                    clubCardImage = R.drawable.kfc_card_platinium;
                    break;
                default:
                    clubCardImage = R.drawable.kfc_cart;
                    break;
            }
            if (level.toUpperCase().startsWith("PLATIN")) {
                clubCardImage = R.drawable.kfc_card_platinium;
            }
            return clubCardImage;
        }

        // Builds the QR bitmap at a square size taken from the current display, with dark modules
        // in the primary colour.
        private Bitmap createBitmapQR(String qrCodeData) {
            QRGEncoder qrgEncoder;
            // QR code size is 4/5 of the smaller screen dimension
            Display display =
                    ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                            .getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int width = point.x;
            int height = point.y;
            int smallerDimension = width < height ? width : height;
            // Multiplying before dividing keeps integer precision. A 1080 x 1920 display gives a
            // smaller side of 1080, so 1080 * 4 / 5 = 864 px.
            smallerDimension = smallerDimension * 4 / 5;
            qrgEncoder = new QRGEncoder(
                    qrCodeData, null,
                    "TEXT_TYPE",
                    smallerDimension);
            qrgEncoder.setColorBlack(getResources().getColor(R.color.colorPrimary));
            return qrgEncoder.getBitmap();
        }

        // The setter and getter wrap the fragment field from inside the anonymous observer.
        private void setClubCardInstance(ClubCard clubCard) {
            clubCardInstance = clubCard;
        }

        private ClubCard getClubCardInstance() {
            return clubCardInstance;
        }
    };

    /**
     * Each click opens a new add-card dialog.
     */
    private final View.OnClickListener addCardButtonListener = view -> setClubCardNumber();

    public static ProfileClubFragment newInstance() {
        return new ProfileClubFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to this fragment, so it survives view re-creation and keeps its
        // LiveData across it.
        clubCardViewModel = ViewModelProviders.of(this).get(ProfileClubViewModel.class);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The card is requested again on every resume, for example on return from the club card
        // screen. The result arrives only through clubCardObserver.
        clubCardViewModel.getClubCard();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_club_fragment, container, false);
        initializeView(view);
        //observe club card data
        clubCardViewModel.onClubCardResponceSuccess().observe(getViewLifecycleOwner(), clubCardObserver);
        moreInfoTextView.setOnClickListener(moreInfoTextViewListener);
        moreInfoTextView2.setOnClickListener(moreInfoTextViewListener);
        addCardButton.setOnClickListener(addCardButtonListener);
        return view;
    }

    private void initializeView(View view) {
        //constraint layouts
        noClubCardLayout = view.findViewById(R.id.noCurrentClubCardLayout);
        haveClubCardLayout = view.findViewById(R.id.haveClubCardLayout);
        // Both layouts stay hidden until the first observer result decides which one to show.
        haveClubCardLayout.setVisibility(View.GONE);
        noClubCardLayout.setVisibility(View.GONE);
        //text views
        moreInfoTextView = view.findViewById(R.id.profile_club_more_info);
        moreInfoTextView.setPaintFlags(moreInfoTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        moreInfoTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
        createCardProgressBar = view.findViewById(R.id.create_card_progress);
        moreInfoTextView2 = view.findViewById(R.id.more_info_text_layout);
        moreInfoTextView2.setPaintFlags(moreInfoTextView2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        moreInfoTextView2.setTextColor(getResources().getColor(R.color.colorPrimary));
        qrCodeTextView = view.findViewById(R.id.text_view_show_qr_code);
        addCardButton = view.findViewById(R.id.profile_add_new_club_cart_button);

        //club card constraint layout items/images
        clubCardNumber = view.findViewById(R.id.clubCardNumber);
        clubCardPoints = view.findViewById(R.id.clubPoints);
        clubCardFullName = view.findViewById(R.id.clubCardName);
        clubCardQRCode = view.findViewById(R.id.image_qr_code);
        clubCardImage = view.findViewById(R.id.clubCardImage);
        pointsToNextLevel = view.findViewById(R.id.pointsToNextLevel);
    }

    private void setClubCardLayoutVisibility(int clubCardLayoutVisibility) {
        haveClubCardLayout.setVisibility(clubCardLayoutVisibility);
    }

    private void setNoClubCardLayoutVisibility(int noClubCardLayoutVisibility) {
        noClubCardLayout.setVisibility(noClubCardLayoutVisibility);
    }

    private void setProgressBarVisibility(int progressBarVisibility) {
        createCardProgressBar.setVisibility(progressBarVisibility);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void setClubCardNumber() {
        // The form is inflated anew on each opening, so the field references always point at the
        // dialog currently shown. constructCardDetails reads them.
        View view = getLayoutInflater().inflate(R.layout.add_club_cart_layout, null);
        nameEditText = view.findViewById(R.id.clubcard_name);
        familyEditText = view.findViewById(R.id.clubcard_family);
        phoneEditText = view.findViewById(R.id.clubcard_phone);

        addCardListeners();

        PopDialog.make().with().init(getContext(), getActivity())
                .title("Добави карта KFC")
                .cancelable(false)
                .when(R.string.pop_dialog_create_club_card, (PopDialog.OnPositiveClicked) (dialog, dialogView) -> {
                    // Disabling the button blocks a second submission until the no-card branch or
                    // the failure path enables it again. The no-card layout is hidden and the
                    // progress bar shown until the response arrives.
                    addCardButton.setEnabled(false);
                    clubCardViewModel.setClubCard(constructCardDetails());
                    dialog.dismiss();
                    setNoClubCardLayoutVisibility(View.GONE);
                    setProgressBarVisibility(View.VISIBLE);

                })
                .body(view)
                .show();
    }

    /**
     * Reads the three form fields and nests them under "club_card" together with a fixed "number"
     * value. requireNonNull throws NullPointerException if a field returns null text.
     */
    private JsonObject constructCardDetails() {
        String clubCardName = Objects.requireNonNull(nameEditText.getText()).toString();
        String clubCardFamily = Objects.requireNonNull(familyEditText.getText()).toString();
        String clubCardPhone = Objects.requireNonNull(phoneEditText.getText()).toString();
        clubCardObj.addProperty("first_name", clubCardName);
        clubCardObj.addProperty("last_name", clubCardFamily);
        clubCardObj.addProperty("phone", clubCardPhone);
        clubCardObj.addProperty("number", "19999805");
        jsonObj.add("club_card", clubCardObj);
        return jsonObj;
    }

    /**
     * Does nothing when the success flag is null, so the layouts keep their current state. On
     * success the message is shown, and confirming the dialog reloads the card, so the observer
     * then renders it.
     */
    public void showMessage(ClubCard card) {
        if(card.getSuccess() != null) {
            if (card.getSuccess()) {
                PopDialog.make().with().init(getContext(), getActivity())
                        .body(card.getMessage())
                        .when((PopDialog.OnPositiveClicked) (dialog, dialogView) -> {
                            clubCardViewModel.getClubCard();
                            dialog.cancel();
                        }).show();
            } else {
                // On failure the message becomes the title on a red background, and the error list
                // becomes the body. The no-card layout and the add button come back for another try.
                setProgressBarVisibility(View.GONE);
                setNoClubCardLayoutVisibility(View.VISIBLE);
                addCardButton.setEnabled(true);
                PopDialog.make().with().init(getContext(), getActivity())
                        .title(card.getMessage())
                        .setTitleBackground(R.layout.red_alertdialog_title_bckg)
                        .body(card.getErrors().toString())
                        .when((PopDialog.OnPositiveClicked) (dialog, dialogView) -> dialog.dismiss()).show();
            }
        }
    }

    /**
     * A cached card leads to static page 21. Without one, both links open the club card screen.
     */
    private final View.OnClickListener moreInfoTextViewListener = view -> {
        if (clubCardInstance != null) {
            navigateToStaticPage(21);
        } else {
            navigateToClubCardActivityScreen();
        }

    };

    //add simple validation to the fields entered
    private final TextWatcher afterTextChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // ignore
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // ignore
        }

        // Sets isText to true only when all three fields return a non-null Editable. The content
        // is not checked, so empty fields also count.
        @Override
        public void afterTextChanged(Editable s) {
            if (((nameEditText.getText() != null)) &&
                    ((familyEditText.getText() != null)) &&
                    ((phoneEditText.getText() != null))) {
                isText = true;
            } else {
                isText = false;
            }
        }
    };

    /**
     * One watcher instance is shared by all three fields, and each new dialog attaches it to that
     * dialog's fields.
     */
    private void addCardListeners() {
        nameEditText.addTextChangedListener(afterTextChangedListener);
        familyEditText.addTextChangedListener(afterTextChangedListener);
        phoneEditText.addTextChangedListener(afterTextChangedListener);
    }

    /**
     * Detaches the shared watcher from whichever fields were inflated last.
     */
    private void removeCardListeners() {
        nameEditText.removeTextChangedListener(afterTextChangedListener);
        familyEditText.removeTextChangedListener(afterTextChangedListener);
        phoneEditText.removeTextChangedListener(afterTextChangedListener);
    }
}
