/*
 * Runs a three-step driver registration screen in which the saved "Register" session value decides
 * which step is shown and which request the Submit button sends. Step one checks the email, phone
 * and password and sends the account details; a status 3 reply stores the email and sets
 * "Register" to "1". Step two sends the one-time password, names, salutation, referral code and
 * the Base64 profile picture; a status 1 reply sets "Register" to "2". Step three sends licence,
 * plate, company, taxi model and bank details; a status 1 reply saves the driver record and shows
 * a popup that moves on to FlaggerAct. Each reply handler stores the server text in the shared
 * Message field and then posts a code to mhandler, which switches the visible layout or shows the
 * text.
 */
package com.galvator.driver;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.galvator.driver.data.CommonData;
import com.galvator.driver.interfaces.APIResult;
import com.galvator.driver.service.APIService;
import com.galvator.driver.utils.ImageUtils;
import com.galvator.driver.utils.SessionSave;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSignupAct extends MainActivity {

    private TextView DoneBtn, CancelBtn, resendOTPTxt, HeadTitle;

    private ImageView pro_img, barImg, stepbarImg;
    private EditText FirstnameEdt, LastnameEdt, MobileEdt, PasswordEdt, EmailEdt, ConfrimPswdEdt, referralEdt,
            OnetimePswdEdt, dvdlnoEdt, platenoEdt, taxicompanyEdt, referalEdt, bankEdt, bankaccnoEdt;
    private LinearLayout FirstsetpLay, SecondsetpLay, ThirdsetpLay, proimgEdt;
    /**
     * These hold the trimmed field values read when Submit is pressed. salutation and taxi_type
     * are set only by the spinner listeners, so each stays null until its spinner reports a
     * selection.
     */
    private String Firstname, Lastname, mobile, email, password, confrimpswd, OnetimePswd, salutation,
            TdvlNumber, Plate_Number, taxi_company, taxi_type, referral, bank, bankaccno;
    /**
     * Message is shared by every reply handler: each one writes the server text here before
     * posting to mhandler, which reads it back when it shows a toast or the popup.
     */
    private String Message, ReferalNo;
    private Dialog mDialog;
    /**
     * Filled by getBItmap on a BitmapTask background thread and put on screen by mBitmapHandler
     * once that task finishes.
     */
    private Bitmap mBitmap = null;
    private String referral_code = "";
    private final String imgString = "";
    private String mReg_ID = "";
    private ArrayAdapter<String> adapter, satadapter;
    private Spinner taxitype_spinner, salutration_spinner;
    /**
     * taxitype_list and taxitypeId are filled in the same loop, so a model name and its id share
     * an index: entry i of one belongs with entry i of the other.
     */
    ArrayList<String> taxitype_list = new ArrayList<>();
    private final ArrayList<String> taxitypeId = new ArrayList<>();
    /**
     * Until the user touches a spinner, its selection listener replaces the shown row text with
     * the "please select" prompt. The first touch sets the flag and redraws the real names.
     */
    private boolean touched, sattouched;
    private final String[] satlist = {"Mr", "Ms"};
    /**
     * These request codes let onActivityResult tell a camera result from a gallery result.
     */
    private final int cameraRequest = 1010, galleryRequest = 65;
    private String selectedPath;
    /**
     * Set on the step-two submit just before SignUp1 is built, and read inside its constructor as
     * the profile_picture value.
     */
    private String base64 = "";
    private int orientation;
    private Bitmap rotatedBitmap;

    /**
     * Its only sender is BitmapTask.onPostExecute, so it ignores msg.what and just shows whatever
     * mBitmap holds at that moment.
     */
    Handler mBitmapHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            pro_img.setImageBitmap(mBitmap);

        }
    };

    // 0/1: advance to step two/three, 2: registration finished, 3: show message, 4: read the device id
    Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Cases 0 and 1 only change the visible layout and the step bar. The reply
                    // handler has already saved the matching "Register" value, so the next Submit
                    // tap goes to the branch for the step now on screen.
                    ShowToast(UserSignupAct.this, Message);
                    FirstsetpLay.setVisibility(View.GONE);
                    SecondsetpLay.setVisibility(View.VISIBLE);
                    ThirdsetpLay.setVisibility(View.GONE);
                    stepbarImg.setImageResource(R.drawable.signup_two);
                    break;
                case 1:
                    ShowToast(UserSignupAct.this, Message);
                    FirstsetpLay.setVisibility(View.GONE);
                    SecondsetpLay.setVisibility(View.GONE);
                    ThirdsetpLay.setVisibility(View.VISIBLE);
                    stepbarImg.setImageResource(R.drawable.signup_three);
                    break;
                case 2: {
                    ShowToast(UserSignupAct.this, Message);
                    // The popup holds the server text from the final step. Its OK button is the
                    // only route onward from a finished registration.
                    View view = View.inflate(UserSignupAct.this, R.layout.tellfriend_popup, null);
                    mDialog = new Dialog(UserSignupAct.this, R.style.NewDialog);
                    mDialog.setContentView(view);
                    mDialog.setCancelable(true);
                    mDialog.show();
                    TextView message = (TextView) mDialog.findViewById(R.id.message);
                    message.setText(Message);
                    Button OK = (Button) mDialog.findViewById(R.id.okbtn);
                    OK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // finish() removes this screen from the back stack, so Back from
                            // FlaggerAct does not reopen the finished signup.
                            Intent i = new Intent(UserSignupAct.this, FlaggerAct.class);
                            startActivity(i);
                            finish();
                            mDialog.dismiss();
                        }
                    });
                    break;
                }
                case 3:
                    ShowToast(UserSignupAct.this, Message);
                    break;
                case 4:
                    // The id read here is sent as deviceid in step one and as device_id in step
                    // three. SignUp2 posts this case again when it gets status -1.
                    CommonData.mDevice_id = Settings.Secure.getString(getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public int setLayout() {
        // MainActivity is given this layout for the screen.
        return R.layout.signup_lay;
    }

    @Override
    public void Initialize() {

        CancelBtn = (TextView) findViewById(R.id.cancelBtn);
        DoneBtn = (TextView) findViewById(R.id.doneBtn);
        HeadTitle = (TextView) findViewById(R.id.signup_title);
        DoneBtn.setText("Submit");
        HeadTitle.setText("Create An Account");
        barImg = (ImageView) findViewById(R.id.stepbarImg);

        FirstsetpLay = (LinearLayout) findViewById(R.id.firststeplay);
        SecondsetpLay = (LinearLayout) findViewById(R.id.secondsteplay);
        ThirdsetpLay = (LinearLayout) findViewById(R.id.thirdsteplay);

        EmailEdt = (EditText) findViewById(R.id.emailEdt);
        MobileEdt = (EditText) findViewById(R.id.mobileEdt);
        PasswordEdt = (EditText) findViewById(R.id.passwordEdt);
        ConfrimPswdEdt = (EditText) findViewById(R.id.confirmpswdEdt);
        referralEdt = (EditText) findViewById(R.id.referralEdt);
        bankEdt = (EditText) findViewById(R.id.bankEdt);
        bankaccnoEdt = (EditText) findViewById(R.id.bankaccnoEdt);

        FirstnameEdt = (EditText) findViewById(R.id.firstEdt);
        LastnameEdt = (EditText) findViewById(R.id.lastEdt);
        OnetimePswdEdt = (EditText) findViewById(R.id.ont_passwordEdt);
        resendOTPTxt = (TextView) findViewById(R.id.resendOtpTxt);
        referalEdt = (EditText) findViewById(R.id.referalEdt);

        dvdlnoEdt = (EditText) findViewById(R.id.dvdlnoEdt);
        platenoEdt = (EditText) findViewById(R.id.platenoEdt);
        taxicompanyEdt = (EditText) findViewById(R.id.taxicompanyEdt);

        taxitype_spinner = (Spinner) findViewById(R.id.taxitype_spinner);
        salutration_spinner = (Spinner) findViewById(R.id.saltEdt);

        pro_img = (ImageView) findViewById(R.id.pro_img);
        proimgEdt = (LinearLayout) findViewById(R.id.proimgEdt);

        stepbarImg = (ImageView) findViewById(R.id.stepbarImg);
        // Posting code 4 queues the read on this handler instead of running it at once. It
        // therefore runs after Initialize returns, and before any later click handled on the same
        // message queue.
        mhandler.sendEmptyMessage(4);

        // The TaxiType constructor sends this request itself and its callback fills both spinners,
        // so the new object does not need to be kept.
        String url = "type=sub_model_details&motor_id=1";
        new TaxiType(url);

        // "1" resumes at step two, "2" at step three, and any other value starts at step one. A
        // signup that was left partway through therefore reopens at its saved step.
        if (SessionSave.getSession("Register", this).equals("1")) {

            FirstsetpLay.setVisibility(View.GONE);
            SecondsetpLay.setVisibility(View.VISIBLE);
            ThirdsetpLay.setVisibility(View.GONE);

        } else if (SessionSave.getSession("Register", this).equals("2")) {

            FirstsetpLay.setVisibility(View.GONE);
            SecondsetpLay.setVisibility(View.GONE);
            ThirdsetpLay.setVisibility(View.VISIBLE);
        } else {

            FirstsetpLay.setVisibility(View.VISIBLE);
            SecondsetpLay.setVisibility(View.GONE);
            ThirdsetpLay.setVisibility(View.GONE);
        }

        DoneBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLog("inside of Session:" + SessionSave.getSession("Register", UserSignupAct.this));

                // The branch is chosen from the saved session value, not from which layout is
                // visible. The isShown checks below make sure fields are read only from the layout
                // that is actually on screen.
                if (SessionSave.getSession("Register", UserSignupAct.this).equals("1")) {

                    showLog("inside of second step");

                    if (SecondsetpLay.isShown()) {

                        Firstname = FirstnameEdt.getText().toString().trim();
                        Lastname = LastnameEdt.getText().toString().trim();
                        OnetimePswd = OnetimePswdEdt.getText().toString().trim();
                        referral_code = referalEdt.getText().toString().trim();

                        // The first empty field stops the submit with a toast. The referral code
                        // may be left empty.
                        if (Firstname.length() == 0) {
                            ShowToast(UserSignupAct.this, "Enter the First Name");
                        } else if (Lastname.length() == 0) {
                            ShowToast(UserSignupAct.this, "Enter the Last Name");

                        } else if (OnetimePswd.length() == 0) {
                            ShowToast(UserSignupAct.this, "Enter the One Time Password");
                        } else {

                            // The picture sent is whatever drawable pro_img holds now, which is
                            // the layout's default image if none was picked. PNG is lossless, so
                            // the quality value 100 has no effect. Base64.DEFAULT inserts line
                            // breaks into the encoded text.
                            Drawable d = pro_img.getDrawable();
                            Bitmap bit = ImageUtils.drawableToBitmap(d);

                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            bit.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                            byte[] byteArray = byteArrayOutputStream.toByteArray();
                            base64 = Base64.encodeToString(byteArray, Base64.DEFAULT);

                            String url = "type=driver_personal_details";
                            showLog(url);
                            // SignUp1 reads the email from the session itself and does not use
                            // this argument.
                            new SignUp1(url, SessionSave.getSession("Email", UserSignupAct.this), OnetimePswd,
                                    salutation, Firstname, Lastname, referral_code);

                        }

                    }

                    // This only keeps step two on screen. The move to step three happens in
                    // mhandler case 1, after SignUp1's reply reports status 1.
                    FirstsetpLay.setVisibility(View.GONE);
                    SecondsetpLay.setVisibility(View.VISIBLE);
                    ThirdsetpLay.setVisibility(View.GONE);

                } else if (SessionSave.getSession("Register", UserSignupAct.this).equals("2")) {

                    showLog("inside of third step");
                    if (ThirdsetpLay.isShown()) {

                        TdvlNumber = dvdlnoEdt.getText().toString().trim();
                        Plate_Number = platenoEdt.getText().toString().trim();
                        taxi_company = taxicompanyEdt.getText().toString().trim();
                        referral = referralEdt.getText().toString().trim();
                        bank = bankEdt.getText().toString().trim();
                        bankaccno = bankaccnoEdt.getText().toString().trim();

                        // The checks run in field order and the first empty one shows its toast.
                        // The referral code is the one optional field on this step.
                        if (TdvlNumber.length() == 0) {
                            ShowToast(UserSignupAct.this, "Enter the TdvlNumber");
                        } else if (Plate_Number.length() == 0) {
                            ShowToast(UserSignupAct.this, "Enter the Plate_Number");
                        } else if (taxi_company.length() == 0) {
                            ShowToast(UserSignupAct.this, "Enter the taxi_company");
                        }

                        else if (bank.length() == 0) {
                            ShowToast(UserSignupAct.this, "Enter the bank name");
                        }

                        else if (bankaccno.length() == 0) {
                            ShowToast(UserSignupAct.this, "Enter the bankaccno");
                        }

                        else {

                            // The account number is encoded once and the result kept, so the
                            // masking replace below can find exactly the substring that went into
                            // the URL.
                            String encodedAccNo = encodeParam(bankaccno);
                            // Both email and company_email carry the saved session email.
                            // device_token is sent empty and device_type is 1.
                            String url = "type=driver_taxi_details&email="
                                    + encodeParam(SessionSave.getSession("Email", UserSignupAct.this)) + "&company_email="
                                    + encodeParam(SessionSave.getSession("Email", UserSignupAct.this)) + "&plate_no="
                                    + encodeParam(Plate_Number) + "&tvdlno=" + encodeParam(TdvlNumber) + "&taxi_company="
                                    + encodeParam(taxi_company) + "&taxi_model=" + encodeParam(taxi_type) + "&referral_code="
                                    + encodeParam(referral) + "&bank_name=" + encodeParam(bank) + "&bank_account_no=" + encodedAccNo
                                    + "&device_id=" + encodeParam(CommonData.mDevice_id) + "&device_token=" + "&device_type=" + 1;
                            // For example, an account number "12 34" encodes to "12+34", so
                            // "&bank_account_no=12+34" becomes "&bank_account_no=***" in the log
                            // while the real URL is sent unchanged.
                            showLog("url" + url.replace("&bank_account_no=" + encodedAccNo, "&bank_account_no=***"));

                            new SignUp2(url);

                        }

                    }

                    // This only keeps step three on screen. Finishing is handled by mhandler case
                    // 2 after SignUp2's reply reports status 1.
                    FirstsetpLay.setVisibility(View.GONE);
                    SecondsetpLay.setVisibility(View.GONE);
                    ThirdsetpLay.setVisibility(View.VISIBLE);

                } else {
                    FirstsetpLay.setVisibility(View.VISIBLE);
                    SecondsetpLay.setVisibility(View.GONE);
                    ThirdsetpLay.setVisibility(View.GONE);

                    email = EmailEdt.getText().toString().trim();
                    mobile = MobileEdt.getText().toString().trim();
                    password = PasswordEdt.getText().toString().trim();
                    confrimpswd = ConfrimPswdEdt.getText().toString().trim();

                    // The email format is checked only after it is non-empty. Every other check
                    // sits inside the branch where the format is valid.
                    if (email.length() == 0) {
                        ShowToast(UserSignupAct.this, "Enter the E-mail");
                    } else if (validdmail(email)) {
                        if (mobile.length() == 0) {
                            ShowToast(UserSignupAct.this, "Enter the Mobile Number");
                        } else if (mobile.length() < 10) {
                            ShowToast(UserSignupAct.this, "Enter the valid Mobile Number");
                        } else if (password.length() == 0) {
                            ShowToast(UserSignupAct.this, "Enter the Password");
                        } else if (password.length() < 6) {
                            ShowToast(UserSignupAct.this, "Password should be 6 characters");
                        } else if (password.length() > 32) {
                            ShowToast(UserSignupAct.this, "Password should be less than 32 characters");
                        } else if (confrimpswd.length() == 0) {
                            ShowToast(UserSignupAct.this, "Enter the Confirmation Password");
                        }

                        else {

                            // The comparison uses the trimmed texts, so surrounding spaces typed
                            // in either field do not cause a mismatch.
                            if (confrimpswd.equals(password)) {
                                String encodedPassword = encodeParam(password);
                                String url = "type=driver_account_details&email=" + encodeParam(email) + "&phone="
                                        + encodeParam(mobile) + "&password=" + encodedPassword + "&deviceid="
                                        + encodeParam(CommonData.mDevice_id) + "&devicetoken=" + "&devicetype=" + 1;
                                // As with the account number, the encoded password is kept so the
                                // log line shows "&password=***" instead of the value.
                                showLog("url" + url.replace("&password=" + encodedPassword, "&password=***"));
                                new SignUp(url);
                            } else {

                                ShowToast(UserSignupAct.this, "Confirmation password does not match with Password");
                            }

                        }

                    } else {
                        ShowToast(UserSignupAct.this, "Enter the valid E-mail");
                    }

                }
            }
        });

        CancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        resendOTPTxt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The saved session email identifies who gets a new one-time password, and "D" is
                // sent as the user type.
                String Url = "type=resend_otp&email=" + encodeParam(SessionSave.getSession("Email", UserSignupAct.this))
                        + "&user_type=" + "D";
                new ResendOTP(Url);

            }
        });

        proimgEdt.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                selectImage();
            }
        });

    }

    /**
     * String.valueOf turns null into the text "null", so a missing session value or an unselected
     * taxi type is sent as "null". UTF-8 is always supported, so the checked exception is rethrown
     * unchecked. For example, "a b&c" becomes "a+b%26c".
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Called from BitmapTask on a background thread. It decodes the Uri into mBitmap and logs any
     * failure instead of throwing, so mBitmap keeps its old value when decoding fails.
     */
    public void getBItmap(Uri name) {
        System.gc();

        try {

            try {

                mBitmap = readBitmap(name);

            } catch (Exception e) {
                Log.d("TAG", "Bitmap Exception is " + e.getMessage());
            }
        } catch (Exception e) {
            Log.d("TAG", "Exception is " + e.getMessage());
        }

    }

    /**
     * Opens the content Uri read-only through the content resolver and decodes it at half width
     * and height. For example, a 2000x1500 image comes back as 1000x750, using a 32 KB scratch
     * buffer.
     */
    public Bitmap readBitmap(Uri selectedImage) {
        Bitmap bm = null;

        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inSampleSize = 2;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[32 * 1024];
        AssetFileDescriptor fileDescriptor = null;

        try {
            fileDescriptor = getContentResolver().openAssetFileDescriptor(selectedImage, "r");
        } catch (FileNotFoundException e) {
        } finally {
            try {
                // Decoding and closing both happen in the finally block, after the open attempt.
                bm = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
                fileDescriptor.close();
            } catch (IOException e) {
                // retry once after freeing memory
                System.gc();
                bm = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
                try {
                    fileDescriptor.close();
                } catch (IOException e1) {
                }
            }
        }

        Log.d("sfsdf", "connnect taxi bitmap inside : " + bm);
        return bm;

    }

    /**
     * A bounds-only first pass reads the image size without allocating pixels. The scale then
     * doubles while both halved, scaled sides stay at least 100. For example, 1600x1200 goes
     * through scale 2, 4 and 8; at 8 the height check gives 75, so it stops and decodes about
     * 200x150. It returns null if the file cannot be read.
     */
    public static Bitmap decodeFile(File f) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream in = new FileInputStream(f);
            BitmapFactory.decodeStream(in, null, o);
            in.close();
            final int REQUIRED_SIZE = 100;
            int scale = 1;
            // Both sides must pass, so the shorter side decides when scaling stops.
            while (o.outWidth / scale / 2 >= REQUIRED_SIZE && o.outHeight / scale / 2 >= REQUIRED_SIZE)
                scale *= 2;
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            in = new FileInputStream(f);
            bitmap = BitmapFactory.decodeStream(in, null, o2);
            in.close();
        } catch (IOException e) {
        }
        return bitmap;
    }

    /**
     * Offers camera, gallery or cancel. The camera choice asks for the full photo to be written to
     * a fixed file at the root of external storage, and keeps that path in selectedPath so
     * onActivityResult can read it back. The gallery choice receives a content Uri in the result
     * intent instead.
     */
    private void selectImage() {
        final CharSequence[] items = {"Take Photo", "Choose from Gallery", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("" + this.getResources().getString(R.string.select_image));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File photo = new File(Environment.getExternalStorageDirectory(), "flagger_profile.png");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
                    // The path is saved before launching, because the camera result is read from
                    // this file and not from the returned intent.
                    selectedPath = photo.getAbsolutePath();
                    startActivityForResult(intent, cameraRequest);

                } else if (items[item].equals("Choose from Gallery")) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, galleryRequest);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so a cancelled pick leaves the current picture
        // in place.
        if (resultCode == this.RESULT_OK) {
            if (requestCode == cameraRequest) {
                if (selectedPath != null && selectedPath.length() > 0) {
                    Bitmap images = ImageUtils.decodeFile(new File(selectedPath));
                    Matrix m = new Matrix();
                    // The photo is turned by the angle ImageUtils.getAngle reports for the file,
                    // so it appears upright. The last argument of createBitmap turns on filtering
                    // for the transformed copy.
                    m.postRotate(ImageUtils.getAngle(selectedPath));
                    int width = images.getWidth();
                    int height = images.getHeight();
                    images = Bitmap.createBitmap(images, 0, 0, width, height, m, true);
                    Log.i("proimgEdt", "" + images);

                    // The picture set here is what the step-two submit later reads back from
                    // pro_img and encodes.
                    pro_img.setImageBitmap(images);
                } else {
                    ShowToast(UserSignupAct.this, "" + this.getResources().getString(R.string.image_failed));
                }

            } else if (requestCode == galleryRequest) {
                Uri uri;
                if (data != null) {
                    uri = data.getData();
                    // The file path is resolved only so that ImageUtils.getAngle can find the
                    // rotation, while the pixels are decoded from the Uri itself.
                    selectedPath = ImageUtils.getPath(this, uri);
                    Log.i("selectedPath", "" + selectedPath);
                    try {
                        Bitmap images = ImageUtils.decodeUri(uri, getApplicationContext());
                        Matrix m = new Matrix();
                        m.postRotate(ImageUtils.getAngle(selectedPath));
                        int width = images.getWidth();
                        int height = images.getHeight();
                        images = Bitmap.createBitmap(images, 0, 0, width, height, m, true);

                        Log.i("proimgEdt", "" + images);
                        pro_img.setImageBitmap(images);
                        Log.i("proimgEdt", "" + images);
                    } catch (FileNotFoundException e) {
                        // Any failure while decoding or rotating ends with the same "image failed"
                        // toast, and the earlier picture stays.
                        ShowToast(UserSignupAct.this, "" + this.getResources().getString(R.string.image_failed));
                    } catch (Exception e) {
                        ShowToast(UserSignupAct.this, "" + this.getResources().getString(R.string.image_failed));
                    }
                } else {
                    ShowToast(UserSignupAct.this, "" + this.getResources().getString(R.string.image_failed));
                }
            }

        }

    }

    /**
     * Requests the sub-models for motor id 1. Its reply fills the taxi model spinner and also sets
     * up the salutation spinner, so the salutation choices appear only after a successful reply
     * that parses.
     */
    private class TaxiType implements APIResult {

        public TaxiType(String url) {
            new APIService(UserSignupAct.this, this, null, true).execute(url);
        }

        @Override
        public void getResult(boolean isSuccess, String result) {

            if (isSuccess) {

                try {
                    // The reply needs a "detail" array whose items each have "model_name" and
                    // "model_id". A missing key ends the whole setup in the JSONException catch,
                    // leaving both spinners without adapters.
                    JSONObject object = new JSONObject(result);

                    JSONArray ary = object.getJSONArray("detail");

                    for (int i = 0; i < ary.length(); i++) {

                        JSONObject jobj = ary.getJSONObject(i);

                        Log.i("model_name" + jobj.getString("model_name"),
                                "model_name" + jobj.getString("model_name"));

                        // Models are appended, so if this reply arrived twice the lists would hold
                        // each model twice.
                        taxitype_list.add(jobj.getString("model_name"));
                        taxitypeId.add(jobj.getString("model_id"));

                    }

                    System.out.println(" Testing  1");

                    adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item,
                            taxitype_list);

                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    taxitype_spinner.setAdapter(adapter);
                    // Returning false lets the spinner still handle the touch and open its list.
                    // notifyDataSetChanged redraws the rows so real names replace the prompt.
                    taxitype_spinner.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            touched = true;
                            adapter.notifyDataSetChanged();
                            return false;
                        }
                    });
                    // The spinner reports its first row as selected once it is laid out. Before
                    // any touch, that row shows the prompt text, yet taxi_type already takes the
                    // first model's name.
                    taxitype_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                            TextView txt = (TextView) v;
                            if (!touched) {
                                txt.setText(getResources().getString(R.string.plzselect));
                            }
                            // taxi_type keeps the model name, not the id from taxitypeId, and that
                            // name is what step three sends as taxi_model.
                            taxi_type = parent.getItemAtPosition(position).toString();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

                    System.out.println(" Testing  3");

                    // The salutation list is fixed to the two entries in satlist. It is bound
                    // here, inside the taxi-model reply, with the same prompt-until-touched
                    // behaviour.
                    satadapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item,
                            satlist);
                    satadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    Log.i("list", "" + satlist);
                    salutration_spinner.setAdapter(satadapter);
                    salutration_spinner.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            sattouched = true;
                            satadapter.notifyDataSetChanged();
                            return false;
                        }
                    });
                    salutration_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                            TextView txt = (TextView) v;
                            if (!sattouched) {
                                txt.setText(getResources().getString(R.string.plzselect));
                            }
                            // Like taxi_type, salutation takes the first entry, "Mr", as soon as
                            // the spinner is laid out, even while the prompt text is shown.
                            salutation = parent.getItemAtPosition(position).toString();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {
                        }
                    });

                    System.out.println(" Testing  5");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            showLog("taxi type: " + result);
        }
    }

    /**
     * Handles the reply to the step-three request. Status 1 saves the driver record and posts code
     * 2 for the finishing popup. Status -1 shows the message and posts code 4 to read the device
     * id again. Any other status only shows the message. The "Register" value is not changed here.
     */
    private class SignUp2 implements APIResult {

        private SignUp2(String url) {
            new APIService(UserSignupAct.this, this, null, true).execute(url);
        }

        @Override
        public void getResult(boolean isSuccess, String result) {

            // A failed call or a reply that is not valid JSON shows nothing to the user; only the
            // logs record it.
            if (isSuccess) {
                JSONObject json;
                try {
                    json = new JSONObject(result);
                    if (json.getInt("status") == 1) {

                        Message = json.getString("message");
                        JSONObject detail = json.getJSONObject("detail");

                        // The same keys as a sign-in, so the home screen finds balances and state.
                        UserLoginAct.saveDriver(detail, UserSignupAct.this);
                        mhandler.sendEmptyMessage(2);

                    } else if (json.getInt("status") == -1) {

                        Message = json.getString("message");
                        ShowToast(UserSignupAct.this, Message);
                        mhandler.sendEmptyMessage(4);

                    } else {

                        Message = json.getString("message");
                        ShowToast(UserSignupAct.this, Message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            showLog("sign up 2 :" + result);
        }
    }

    /**
     * Sends the step-two data as seven form pairs, not as query text. The email comes from the
     * session, and the picture comes from the base64 field the Submit handler filled just before.
     */
    private class SignUp1 implements APIResult {

        String msg = "";

        public SignUp1(String url, String Email, String OnetimePswd, String salutation, String Firstname,
                       String Lastname, String referral_code) {

            // The capacity of 7 matches the seven pairs added below.
            List<NameValuePair> nameValuePairs = new ArrayList<>(7);

            nameValuePairs.add(new BasicNameValuePair("email", SessionSave.getSession("Email", UserSignupAct.this)));
            nameValuePairs.add(new BasicNameValuePair("otp", OnetimePswd));
            nameValuePairs.add(new BasicNameValuePair("salutation", salutation));
            nameValuePairs.add(new BasicNameValuePair("firstname", Firstname));
            nameValuePairs.add(new BasicNameValuePair("lastname", Lastname));
            nameValuePairs.add(new BasicNameValuePair("profile_picture", base64));
            nameValuePairs.add(new BasicNameValuePair("referral_code", referral_code));

            Log.d("data", "" + nameValuePairs);

            new APIService(UserSignupAct.this, this, nameValuePairs, false).execute(url);

        }

        @Override
        public void getResult(boolean isSuccess, String result) {

            showLog("sign up1 : " + result);

            if (isSuccess) {

                try {
                    JSONObject json = new JSONObject(result);
                    // Only status 1 moves the signup on: "Register" becomes "2" and code 1 shows
                    // step three. Status -5 and every other status just show the server message.
                    if (json.getInt("status") == 1) {

                        Message = json.getString("message");
                        SessionSave.saveSession("Register", "2", UserSignupAct.this);

                        mhandler.sendEmptyMessage(1);

                    }

                    else if (json.getInt("status") == -5) {

                        Message = json.getString("message");
                        ShowToast(UserSignupAct.this, Message);

                    } else {

                        Message = json.getString("message");
                        ShowToast(UserSignupAct.this, Message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Handles the reply to the step-one request. Status 3 means the account was created.
     */
    private class SignUp implements APIResult {

        private SignUp(String url) {
            new APIService(UserSignupAct.this, this, null, true).execute(url);
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            Log.i("result", "" + result);

            if (isSuccess) {
                JSONObject json;
                try {
                    json = new JSONObject(result);
                    // The email saved here comes from the reply's "detail", not from the typed
                    // field. Steps two and three and the OTP resend all read this saved value.
                    if (json.getInt("status") == 3) {

                        JSONObject detail = json.getJSONObject("detail");
                        Message = json.getString("message");
                        SessionSave.saveSession("Email", detail.getString("email"), UserSignupAct.this);
                        // "Register" is set to "1" before code 0 is posted, so the step shown and
                        // the branch used by the next Submit agree.
                        SessionSave.saveSession("Register", "1", UserSignupAct.this);
                        mhandler.sendEmptyMessage(0);

                    } else if (json.getInt("status") == 2) {
                        Message = json.getString("message");
                        ShowToast(UserSignupAct.this, Message);
                    } else {

                        Message = json.getString("message");
                        ShowToast(UserSignupAct.this, Message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            showLog("sign up " + result);
        }
    }

    /**
     * Requests a new one-time password for the saved email.
     */
    private class ResendOTP implements APIResult {

        public ResendOTP(String url) {
            new APIService(UserSignupAct.this, this, null, true).execute(url);
        }

        @Override
        public void getResult(boolean isSuccess, String result) {

            if (isSuccess) {

                try {
                    JSONObject object = new JSONObject(result);
                    // Both branches show the reply's "result" text, not "message", so status 4 and
                    // any other status look the same to the user.
                    if (object.getInt("status") == 4) {

                        Message = object.getString("result");
                        ShowToast(UserSignupAct.this, Message);

                    } else {
                        Message = object.getString("result");
                        ShowToast(UserSignupAct.this, Message);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            showLog("resend otp: " + result);

        }

    }

    /**
     * Decodes an image Uri off the main thread through getBItmap, then hands display back to
     * mBitmapHandler.
     */
    public class BitmapTask extends AsyncTask<Uri, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Integer doInBackground(Uri... params) {
            try {
                System.gc();

                // Only the first Uri passed to execute is decoded; any others are ignored.
                getBItmap(params[0]);

            } catch (Exception e) {

            }
            // The result is always 0, so onPostExecute cannot tell success from failure; it posts
            // the message either way.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // This posts back to mBitmapHandler, which was created with the activity on the main
            // thread, so pro_img is updated on that thread.
            mBitmapHandler.sendEmptyMessage(0);
        }
    }

}
