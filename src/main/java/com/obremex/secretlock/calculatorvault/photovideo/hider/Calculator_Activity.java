/*
 * Presents a working calculator that doubles as the app's lock screen. Digit and operator handlers
 * build the typed number in expression, fold it into running float totals and show the result in
 * display. Every change of the display text goes through PasswordWatcher, and every press of equal
 * is checked again against the stored password and its reverse. A match opens MainActivity or
 * ListApplicationActivity, possibly after a shake gesture or a fingerprint when those preferences
 * are on. onCreate must run first: it loads the password and settings from the default
 * SharedPreferences and finds the views that all handlers share.
 */
package com.obremex.secretlock.calculatorvault.photovideo.hider;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obremex.secretlock.R;
import com.obremex.secretlock.calculatorvault.PatternLock.FingerprintHelper;
import com.obremex.secretlock.calculator.applock.ListApplicationActivity;
import com.obremex.secretlock.calculatorvault.adapter.ColorAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * Calculator state lives in instance fields shared by all click handlers, so each handler depends
 * on what the previous press left in operator, expression and the running results.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class Calculator_Activity extends Activity {

    /**
     * Read once in onCreate from the "shake" preference; when true, typing the password registers
     * a shake detector instead of opening the vault right away.
     */
    Boolean shakeEnabled;
    /**
     * Read once in onCreate; when true, the watcher never opens anything by itself, so only a
     * press of equal can unlock.
     */
    boolean needEqual;
    RelativeLayout answerLayout;
    Exception keyException;
    Vibrator vibrator;
    /**
     * The password with its characters in reverse order, e.g. "1234" gives "4321"; this code opens
     * the app-locker list instead of the main screen.
     */
    String reversedPassword;
    FingerprintHelper fingerprintHelper;
    private FingerprintManager fingerprintManager;
    private KeyguardManager keyguardManager;
    private FingerprintManager.CryptoObject cryptoObject;
    String digit0Tag;
    String digit1Tag;
    String digit2Tag;
    String digit3Tag;
    String digit4Tag;
    String digit5Tag;
    String digit6Tag;
    String digit7Tag;
    String digit8Tag;
    String digit9Tag;
    /**
     * Pending operation: one of '+', '-', '*', '/', a space after reset, or '=' after equal; a
     * digit pressed while it is '=' starts a new calculation.
     */
    char operator;
    /**
     * Value parsed from the display by the minus, multiply and divide handlers; set to 0 when the
     * display text is not a number.
     */
    float operand;
    String inputText;
    /**
     * Characters typed since the last operator; empty means no new number was entered, which makes
     * the operator handlers only redisplay the running value.
     */
    String expression = "";
    /**
     * Loaded from the "mpass" preference in onCreate, or taken from StartSetPasswordActivity's
     * result the first time the app runs.
     */
    String password;
    String temppass;
    EditText display;
    TextView operatorLabel;
    Button digit0Button, digit1Button, digit2Button, digit3Button,
            digit4Button, digit5Button, digit6Button, digit7Button,
            digit8Button, digit9Button, plusButton, minusButton,
            multiplyButton, divideButton, resetButton;

    FloatingActionButton equalButton;

    SharedPreferences.Editor prefsEditor;
    SharedPreferences prefs;

    Dialog colorDialog;
    ColorAdapter colorAdapter;

    private KeyStore keyStore;
    private KeyGenerator keyGenerator;
    private Cipher cipher;
    /**
     * Running total for addition and subtraction; reset to 0, and 0 also tells the minus handler
     * that no total exists yet.
     */
    Float accumulator = 0f;
    /**
     * Running product for multiplication; starting at 1 makes the first multiply return the typed
     * number, e.g. 1 * 4 = 4.
     */
    Float lastResult = 1f;
    /**
     * Running quotient for division; the value 1 tells the divide handler to take the typed number
     * as the dividend.
     */
    Float currentResult = 1f;
    /**
     * Counts only the first division after a reset, so that the dividend is taken once.
     */
    int operationCount;
    /**
     * Request code for the first-run password activity; onActivityResult ignores results carrying
     * any other code.
     */
    int requestCode = 143;

    /**
     * Background colors as packed ARGB ints; a fully opaque color has its top bit set, so it reads
     * as a negative int. They are shown in order in the color dialog, and a pick stores the entry
     * at the tapped position.
     */
    int[] colorPalette = {
            -14521120, -1092784, -1294214, -5552196, -12627531, -14575885, -10011977, -14273992, -8825528,
            -16611119, -16742021, -16757440, -13154481, -10453621, -16728876, -12434878, -10354454, -11922292, -6381922,
            -8825528, -2937041, -12756226, -12232092, -14983648, -37120, -10011977, -8708190, -16725933, -16540699,
            -720809, -769226, -16742021, -2818048, -16752540, -14606047, -16728155
    };

    /**
     * Collects every listed permission not yet granted and asks for them all in one system dialog
     * with request code 100; nothing is shown when all are already granted.
     */
    private void requestAppPermissions() {
        int mCameraPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        int mWriteStorage = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int mReadStorage = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int mWriteSettings = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_SETTINGS);
        int mReadPhoneState = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE);
        int mAccessNetwork = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_NETWORK_STATE);
        int mReadTasks = ContextCompat.checkSelfPermission(this,
                Manifest.permission.GET_TASKS);
        List<String> listPermissionsNeeded = new ArrayList<String>();

        if (mCameraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (mWriteStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (mReadStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (mWriteSettings != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_SETTINGS);
        }
        if (mReadPhoneState != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (mAccessNetwork != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_NETWORK_STATE);
        }
        if (mReadTasks != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.GET_TASKS);
        }

        // The array stays null when the list is empty, and the null check below then skips the
        // request.
        String[] permissionsNeeded = null;
        if (!listPermissionsNeeded.isEmpty()) {
            permissionsNeeded = listPermissionsNeeded
                    .toArray(new String[listPermissionsNeeded.size()]);
        }
        if (permissionsNeeded != null && permissionsNeeded.length > 0) {
            ActivityCompat.requestPermissions(this, permissionsNeeded, 100);
        }
    }

    /**
     * Replaces the calculator with the app-locker list and finishes this activity, so Back does
     * not return to the calculator.
     */
    private void openAppLocker() {
        Intent intent = new Intent(this,
                ListApplicationActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.grow_from_middle,
                R.anim.shrink_to_middle);
        finish();
    }

    /**
     * Opens the vault and closes the calculator.
     */
    private void openMainScreen() {
        Intent intent = new Intent(this,
                MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.grow_from_middle,
                R.anim.shrink_to_middle);
        // Clears both shake flags, so the next unlock must arm the shake again by typing the
        // password.
        prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();
        prefsEditor.putBoolean("shake_sen", false);
        prefsEditor.putBoolean("pass_shake", false);
        prefsEditor.commit();
        finish();
    }

    /**
     * Needs createKey to have run first, because keyStore is set there. It loads the Android
     * keystore, fetches the "sample_key" AES key and readies the cipher for encryption. Any
     * failure shows a toast and returns false, so onCreate then starts no fingerprint listening.
     */
    @SuppressLint("WrongConstant")
    public boolean initCipher() {
        try {
            // The transformation must match the block mode and padding the key was generated with
            // in createKey, or cipher.init fails.
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException e) {

            throw new RuntimeException("Failed to get Cipher", e);
        } catch (NoSuchPaddingException e) {

            throw new RuntimeException("Failed to get Cipher", e);

        }
        try {
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey("sample_key", null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Faile to init cifer", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Generates an AES key under the alias "sample_key" in the Android keystore, replacing any key
     * with that alias. It is used for the fingerprint CryptoObject.
     */
    @SuppressLint("WrongConstant")
    @TargetApi(Build.VERSION_CODES.M)
    protected void createKey() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (Exception e) {
            keyException.printStackTrace();
        }
        try {
            // An unknown algorithm or provider is turned into an unchecked exception, which ends
            // onCreate.
            keyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException("Failed to get KeyGenerator instance", e);
        }
        try {
            keyStore.load(null);
            keyGenerator
                    .init(new KeyGenParameterSpec.Builder(
                            "sample_key",
                            KeyProperties.PURPOSE_ENCRYPT
                                    | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            .setUserAuthenticationRequired(true)
                            .setEncryptionPaddings(
                                    KeyProperties.ENCRYPTION_PADDING_PKCS7).build());
            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException
                | CertificateException | IOException exc) {
            keyException = exc;
            throw new RuntimeException(keyException);
        }
    }

    /**
     * Writes the bitmap on a background thread so that JPEG compression does not block the UI
     * thread during onCreate.
     */
    void saveBackground(Context context, Bitmap bitmap) {
        SaveBackgroundTask task = new SaveBackgroundTask(bitmap);
        task.execute();
    }

    /**
     * Handles the result of the first-run password screen that onCreate started with requestCode.
     */
    @SuppressLint("WrongConstant")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            // Clears isFirstTime only on success, so a cancelled setup shows the setup screen
            // again on the next launch.
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("isFirstTime", false);
            edit.commit();
            password = data.getStringExtra("pass");
            // Recomputed here because onCreate derived it from the stored password before this one
            // existed.
            reversedPassword = new StringBuffer(password).reverse().toString();
            Toast.makeText(this,
                    "Enter or Calculate password to open Locker", Toast.LENGTH_LONG).show();
            AppUtils.onPasswordSet(this);
        } else if (requestCode == this.requestCode && resultCode != Activity.RESULT_OK) {
            // Any result other than OK for this request closes the calculator, since there is no
            // password to compare against.
            Toast.makeText(this,
                    "You have to set password to start Application", Toast.LENGTH_LONG).show();
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * Digit handlers append their button's tag to expression and show it; a press right after
     * equal first resets all totals.
     */
    public void onClickListener0(View view) {
        if (operator == '=') {
            onClickListenerReset(resetButton);
        }

        // An empty expression becomes "0" directly, without reading the button tag.
        if (!"".equals(expression))
            expression = expression
                    + (digit0Tag = (String) digit0Button.getTag());
        else
            expression = "0";

        display.setText(expression);
    }

    /**
     * The appended text comes from the button's tag set in the layout, not from the button's
     * label.
     */
    public void onClickListener1(View view) {
        if (operator == '=') {
            onClickListenerReset(resetButton);
        }

        expression = expression + (digit1Tag = (String) digit1Button.getTag());
        display.setText(expression);
    }

    public void onClickListener2(View view) {
        if (operator == '=') {
            onClickListenerReset(resetButton);
        }
        if (operator == '=')
            onClickListenerEqual(equalButton);

        expression = expression + (digit2Tag = (String) digit2Button.getTag());
        display.setText(expression);
    }

    public void onClickListener3(View view) {
        if (operator == '=')
            onClickListenerReset(resetButton);

        expression = expression + (digit3Tag = (String) digit3Button.getTag());
        display.setText(expression);
    }

    public void onClickListener4(View view) {
        if (operator == '=')
            onClickListenerReset(resetButton);

        expression = expression + (digit4Tag = (String) digit4Button.getTag());
        display.setText(expression);
    }

    public void onClickListener5(View view) {
        if (operator == '=')
            onClickListenerReset(resetButton);

        expression = expression + (digit5Tag = (String) digit5Button.getTag());
        display.setText(expression);
    }

    public void onClickListener6(View view) {
        if (operator == '=')
            onClickListenerReset(resetButton);

        expression = expression + (digit6Tag = (String) digit6Button.getTag());
        display.setText(expression);

    }

    public void onClickListener7(View view) {
        if (operator == '=')
            onClickListenerReset(resetButton);

        expression = expression + (digit7Tag = (String) digit7Button.getTag());
        display.setText(expression);

    }

    public void onClickListener8(View view) {
        if (operator == '=')
            onClickListenerReset(resetButton);

        expression = expression + (digit8Tag = (String) digit8Button.getTag());
        display.setText(expression);

    }

    public void onClickListener9(View view) {
        if (operator == '=')
            onClickListenerReset(resetButton);

        expression = expression + (digit9Tag = (String) digit9Button.getTag());
        display.setText(expression);
    }

    /**
     * Divides the running quotient by the displayed number. A pending +, - or * is first folded in
     * through onClickListenerEqual, so mixed operators are evaluated left to right. A call with a
     * null view comes from equal and leaves the result on screen.
     */
    @SuppressLint("WrongConstant")
    public void onClickListenerDivide(View view) {

        if (operator == '+')
            onClickListenerEqual(plusButton);
        else if (operator == '-')
            onClickListenerEqual(minusButton);
        else if (operator == '*')
            onClickListenerEqual(multiplyButton);

        operator = '/';

        inputText = display.getText().toString();
        try {
            // The label shows the number together with the new operator, e.g. "8 /", before the
            // value is parsed.
            operatorLabel.setText(display.getText().toString() + " "
                    + operator);
            operand = Float.parseFloat(inputText);
        } catch (Exception e) {
            Toast.makeText(this, "this calculation not possible",
                    Toast.LENGTH_LONG).show();
            operand = 0;
        }



        // Example: after reset, typing 8 and pressing / sets the quotient to 8 / 1 = 8 and the
        // counter to 1; typing 2 and pressing = then gives 8 / 2 = 4 in the next branch.
        if (!"".equals(expression) && currentResult == 1f) {
            if (operationCount == 0) {
                lastResult = accumulator = currentResult = operand
                        / currentResult;
                operationCount++;
            } else if (operand == 0) {
                Toast.makeText(this, "cant divide by zero", Toast.LENGTH_LONG)
                        .show();
            } else {
                lastResult = accumulator = currentResult = currentResult
                        / operand;
            }


            // Shows up to four decimals with no trailing zeros, e.g. 10 / 3 appears as "3.3333".
            display.setText(new DecimalFormat("#.####")
                    .format(currentResult));

        } else if (!"".equals(expression) && currentResult != 1f) {

            try {
                // Float division gives infinity instead of throwing, so a zero divisor throws here.
                if (operand == 0)
                    throw new ArithmeticException();
                lastResult = accumulator = currentResult = currentResult
                        / operand;
            } catch (Exception e) {
                Toast.makeText(this, "cant divide by zero", Toast.LENGTH_LONG)
                        .show();

            }
            display.setText(new DecimalFormat("#.####")
                    .format(currentResult));
        } else {

            // No number was typed since the last operator, so the display text is put back as it
            // was.
            display.setText(inputText);
        }

        // Clearing the typed number makes the next digits start a fresh operand.
        expression = "";

        // The label shows the result so far with the operator, e.g. "4 /".
        operatorLabel.setText(display.getText().toString() + " " + operator);
        // A button press shows 0 ready for the next operand; a call from equal passes null and
        // keeps the result visible for the password check.
        if(view!=null)
            display.setText("0");
    }

    /**
     * Completes the pending operation by calling its handler with a null view, so the result stays
     * in the display. It then compares the display with the password codes, which makes a computed
     * result able to unlock, e.g. 1000 + 234 gives "1234". With '=' already pending, as on a
     * second press, no operation runs and only the checks happen.
     */
    public void onClickListenerEqual(View view) {

        if (operator == '+')
            onClickListenerPlus(null);
        else if (operator == '-')
            onClickListenerMinus(null);
        else if (operator == '*')
            onClickListenerMultiply(null);
        else if (operator == '/')
            onClickListenerDivide(null);

        // An exact match here opens the vault whatever the shake and needEqual settings are.
        if (display.getText().toString().equals(password)) {
            openMainScreen();
        } else if (display.getText().toString().equals(reversedPassword)) {
            openAppLocker();
        }

        // A fixed code typed or computed on the display opens the password reset screen instead of
        // the calculator.
        if (display.getText().toString().equals("00112233")) {
            startActivity(new Intent(getApplicationContext(), ResetActivity.class));
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

        // Marks the calculation as finished, so the next digit resets all totals first.
        operator = '=';
        operatorLabel.setText("");


    }

    /**
     * Subtracts the typed number from the running total, first folding in any other pending
     * operator through equal.
     */
    @SuppressLint("WrongConstant")
    public void onClickListenerMinus(View view) {
        if (operator == '+')
            onClickListenerEqual(plusButton);
        else if (operator == '*')
            onClickListenerEqual(multiplyButton);
        else if (operator == '/')
            onClickListenerEqual(divideButton);



        operator = '-';
        inputText = display.getText().toString();
        try {
            operand = Float.parseFloat(inputText);
        } catch (Exception e) {
            Toast.makeText(this, "this calculation not possible",
                    Toast.LENGTH_LONG).show();
            operand = 0;
        }

        // A minus with no typed number and no total starts a negative number: expression becomes
        // "-" and the next digits follow it, e.g. "-7".
        if ("".equals(expression) && accumulator == 0) {
            expression = expression + "-";
        } else if (!"".equals(expression)) {
            // With no total yet, the typed number becomes the total, since subtracting 0 leaves it
            // unchanged; e.g. 9 - then 4 = gives 9, then 9 - 4 = 5.
            if (accumulator == 0) {
                try {
                    accumulator = Float.parseFloat(expression) - accumulator;
                } catch (Exception e) {
                    Toast.makeText(this, "this calculation not possible",
                            Toast.LENGTH_LONG).show();
                    accumulator = 0f;
                }
                display.setText(new DecimalFormat("#.####")
                        .format(accumulator));
                // The product and quotient are set to the same value, so a following * or /
                // continues from this result.
                currentResult = lastResult = accumulator;
            } else {
                try {
                    accumulator = accumulator - Float.parseFloat(expression);
                } catch (Exception e) {
                    Toast.makeText(this, "this calculation not possible",
                            Toast.LENGTH_LONG).show();
                    accumulator = 0f;
                }
                display.setText(new DecimalFormat("#.####")
                        .format(accumulator));
                currentResult = lastResult = accumulator;
            }

            expression = "";
        }

        operatorLabel.setText(display.getText().toString() + " " + operator);
        if(view!=null)
            display.setText("0");

    }

    /**
     * Multiplies the running product by the displayed number, first folding in any other pending
     * operator through equal.
     */
    @SuppressLint("WrongConstant")
    public void onClickListenerMultiply(View view) {
        if (operator == '/')
            onClickListenerEqual(divideButton);
        else if (operator == '+')
            onClickListenerEqual(plusButton);
        else if (operator == '-')
            onClickListenerEqual(minusButton);



        operator = '*';
        inputText = display.getText().toString();
        try {
            operand = Float.parseFloat(inputText);
        } catch (Exception e) {
            Toast.makeText(this, "this calculation not possible",
                    Toast.LENGTH_LONG).show();
            operand = 0;
        }

        if (!"".equals(expression)) {
            // Example: after reset, 4 * sets the product to 1 * 4 = 4; typing 5 and pressing =
            // gives 4 * 5 = 20. The total and quotient are set to the same value, so a following
            // operator continues from it.
            lastResult = accumulator = currentResult = lastResult * operand;
            display.setText(new DecimalFormat("#.####").format(lastResult));
        } else {

            display.setText(inputText);
        }

        expression = "";

        operatorLabel.setText(display.getText().toString() + " " + operator);
        if(view!=null)
            display.setText("0");

    }

    /**
     * Adds the displayed number to the running total, first folding in any other pending operator
     * through equal.
     */
    @SuppressLint("WrongConstant")
    public void onClickListenerPlus(View view) {

        if (operator == '-')
            onClickListenerEqual(minusButton);
        else if (operator == '*')
            onClickListenerEqual(multiplyButton);
        else if (operator == '/')
            onClickListenerEqual(divideButton);



        operator = '+';
        // Reads the display rather than expression; both hold the typed number whenever expression
        // is non-empty.
        if (!"".equals(expression)) {

            try {
                // Example: after reset, 12 + gives 0 + 12 = 12; typing 3 and pressing = gives 12 +
                // 3 = 15.
                accumulator = accumulator
                        + Float.parseFloat(display.getText().toString());
            } catch (Exception e) {
                Toast.makeText(this, "this calculation not possible",
                        Toast.LENGTH_LONG).show();
                accumulator = 0f;
            }
            display.setText(new DecimalFormat("#.####")
                    .format(accumulator));
        } else
            display.setText(new DecimalFormat("#.####")
                    .format(accumulator));
        // Sets the product and quotient to the same value, so a following * or / works on this
        // sum.
        currentResult = lastResult = accumulator;
        expression = "";

        operatorLabel.setText(display.getText().toString() + " " + operator);
        if(view!=null)
            display.setText("0");

    }

    /**
     * Adds a decimal point only when the typed number does not already contain
     * AppUtils.decimalPoint, so a second press changes nothing.
     */
    public void onClickListenerPoint(View view) {
        boolean check = false;

        if (expression != null) {
            for (int i = 0; i < expression.length(); i++) {
                if (expression.charAt(i) == AppUtils.decimalPoint) {
                    check = true;
                    break;
                }
            }
        }

        if (!check) {
            if (expression == null) {
                expression = expression + "0.";
            } else {
                expression = expression + ".";
            }
        }
        display.setText(expression);
    }

    /**
     * Clears the typed number, the label, and all running results back to their starting values (0
     * for the sum, 1 for the product and quotient), then shows "0".
     */
    public void onClickListenerReset(View view) {

        expression = "";
        operatorLabel.setText("");
        accumulator = 0f;
        currentResult = lastResult = 1f;
        operator = ' ';
        operationCount = 0;
        display.setText(new DecimalFormat("#.####").format(accumulator));
    }

    /**
     * Removes the last typed character; with nothing typed it acts like the reset button.
     */
    public void onClickListener_del(View view) {
        if (!"".equals(expression)) {
            StringBuilder str = new StringBuilder(80);
            str.append(expression);
            expression = str.deleteCharAt(str.length() - 1).toString();
            display.setText(expression);
        } else
            onClickListenerReset(null);
    }

    /**
     * Sets up the calculator window and folder paths, loads the password and settings, starts
     * first-run setup when needed and, when enabled, starts fingerprint unlock. The views must be
     * found here before any click handler runs, since all of them use these fields.
     */
    @Override
    @SuppressLint({"NewApi", "WrongConstant"})
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();

        // Keeps the screen on and hides the status bar while the calculator is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_calc);

        requestAppPermissions();

        AppUtils.typeface = Typeface.createFromAsset(getAssets(),
                "AvenirLTStd-Medium.otf");
        operatorLabel = (TextView) findViewById(R.id.tvTempText);

        // set folder locations
        AppUtils.internalFolder = getFilesDir() + "/locker1762";
        // Stored in AppUtils static fields so that the vault screens share these folder paths.
        AppUtils.lockerPath = AppUtils.internalFolder ;
        String externalPath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);

        AppUtils.restoreDir = externalPath;


        AppUtils.setNightMode(getApplicationContext(), prefs.getBoolean("isNightMode", false));
        answerLayout = (RelativeLayout) findViewById(R.id.rlAnswer);

        // Restores the color last picked in the color dialog, or the resource default.
        answerLayout.setBackgroundColor(prefs.getInt("CalcColor", getResources().getColor(R.color.radio)));
        findViewById(R.id.rlColor).setOnClickListener(new ColorPickerListener(answerLayout));

        password = prefs.getString("mpass", "0000");

        reversedPassword = new StringBuffer(password).reverse().toString();

        prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        // The shake and needEqual settings are read only here, so a change made elsewhere takes
        // effect the next time this activity is created.
        shakeEnabled = prefs.getBoolean("shake", false);

        needEqual = prefs.getBoolean("needEqual",false);

        // When the "password" preference is not four characters long, the bundled background image
        // is scaled to the screen size and saved once, unless the file already exists.
        if (prefs.getString("password", "000").length() != 4) {
            File background = new File(getFilesDir() + "/lock_bg.jpg");
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            if (!background.exists())
                saveBackground(
                        this,
                        AppUtils.decodeAssetBitmap(this, "bg/bg7.jpg",
                                displayMetrics.widthPixels, displayMetrics.heightPixels));
        }
        vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        display = (EditText) findViewById(R.id.ans_edittext);
        display.setTypeface(AppUtils.typeface);
        digit0Button = (Button) findViewById(R.id.char0);
        digit1Button = (Button) findViewById(R.id.char1);
        digit2Button = (Button) findViewById(R.id.char2);
        digit3Button = (Button) findViewById(R.id.char3);
        digit4Button = (Button) findViewById(R.id.char4);
        digit5Button = (Button) findViewById(R.id.char5);
        digit6Button = (Button) findViewById(R.id.char6);
        digit7Button = (Button) findViewById(R.id.char7);
        digit8Button = (Button) findViewById(R.id.char8);
        digit9Button = (Button) findViewById(R.id.char9);
        plusButton = (Button) findViewById(R.id.plus_btn);
        minusButton = (Button) findViewById(R.id.minus_btn);
        multiplyButton = (Button) findViewById(R.id.multiply_btn);
        divideButton = (Button) findViewById(R.id.divide_btn);
        Button del = (Button) findViewById(R.id.del_btn);
        resetButton = (Button) findViewById(R.id.reset_btn);
        equalButton = (FloatingActionButton) findViewById(R.id.equal_btn);

        // Shows "0" by formatting the zero total.
        display.setText(new DecimalFormat("#.####").format(accumulator));

        // The watcher is attached after the initial text is set, so showing "0" runs no password
        // check.
        display.addTextChangedListener(new PasswordWatcher());


        prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        // First launch: the user must set a password, and the result arrives in onActivityResult
        // under requestCode.
        if (prefs.getBoolean("isFirstTime", true)) {
            startActivityForResult(new Intent(getApplicationContext(),
                    StartSetPasswordActivity.class), requestCode);
        }

        // Fingerprint unlock runs only when the user enabled it and the device has the sensor, a
        // secure lock screen and at least one enrolled fingerprint; each missing condition shows a
        // toast and skips listening.
        if (prefs.getBoolean("isFinger", false)) {
            try {
                keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
            } catch (Exception e) {
            }

            // Check whether the device has a Fingerprint sensor.
            if (!fingerprintManager.isHardwareDetected()) {
                Toast.makeText(getApplicationContext(), "FingerPrint Hardware not found", Toast.LENGTH_LONG).show();

            } else {
                // Checks whether lock screen security is configured or not

                if (!keyguardManager.isKeyguardSecure() || !fingerprintManager.hasEnrolledFingerprints()) {
                    Toast.makeText(this, "Register at least one fingerprint in Settings",
                            Toast.LENGTH_LONG).show();
                } else {
                    // Create the key
                    createKey();

                    if (initCipher()) {

                        cryptoObject = new FingerprintManager.CryptoObject(cipher);

                        fingerprintHelper = new FingerprintHelper(this);

                        // Invoke the startAuth method to authenticate the
                        // user.
                        fingerprintHelper.startListening(fingerprintManager, cryptoObject,
                                new FingerprintHelper.FingerprintListener() {

                                    // A rejected finger only vibrates for 100 ms; the user can
                                    // keep trying or type the password.
                                    @Override
                                    public void onFailure() {
                                        vibrator.vibrate(100);

                                    }

                                    @Override
                                    public void onSuccess() {
                                        openMainScreen();
                                    }
                                });

                        // The hint is shown on the first launch with fingerprint enabled; the flag
                        // then stays false.
                        if(prefs.getBoolean("isFirstFinger", true)) {
                            prefsEditor.putBoolean("isFirstFinger", false);
                            prefsEditor.commit();

                            Toast.makeText(getApplicationContext(), "Hint: you can also use fingerprint", Toast.LENGTH_SHORT).show();

                        }


                    }
                }
            }
        }

    }

    /**
     * Stops fingerprint listening while the activity is hidden; onResume starts it again.
     */
    @Override
    protected void onPause() {
        if (fingerprintHelper != null && fingerprintHelper.cancellationSignal != null)
            fingerprintHelper.stopListening();
        super.onPause();
    }

    /**
     * Handles the permission answer for request code 100 sent by requestAppPermissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 100: {
                if (grantResults.length > 0) {
                    boolean mCameraPermission = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                }
            }

        }

    }

    /**
     * Restarts fingerprint listening with the same CryptoObject whenever the helper exists with a
     * cancellation signal. This also applies right after onCreate has started listening.
     */
    @Override
    protected void onResume() {
        if (fingerprintHelper != null && fingerprintHelper.cancellationSignal != null) {
            fingerprintHelper.reset();
            fingerprintHelper.startListening(fingerprintManager, cryptoObject,
                    new FingerprintHelper.FingerprintListener() {

                        @Override
                        public void onFailure() {
                            vibrator.vibrate(100);

                        }

                        @Override
                        public void onSuccess() {
                            openMainScreen();
                        }
                    });
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Unregisters the shake detector, whose static sensor manager was obtained from this
     * activity's context.
     */
    @Override
    protected void onDestroy() {
        ShakeDetector.unregister();
        super.onDestroy();
    }

    /**
     * Callback run by ShakeDetector when a shake gesture is recognized.
     */
    public interface ShakeListener {
        void onShake();
    }

    /**
     * Process-wide accelerometer listener that keeps one shake detector at a time in static
     * fields. Samples are thinned to one per 200 ms and kept until a shake is recognized; the
     * listener then fires and the samples are dropped.
     */
    public static class ShakeDetector implements SensorEventListener {
        private static SensorManager sensorManager;
        private static ShakeDetector instance;
        private ShakeListener listener;
        private ArrayList<SensorBundle> bundles;
        private Object lock;
        /**
         * Acceleration, in the sensor's m/s² units, that a reading must exceed in either direction
         * to count as a swing.
         */
        private float threshold;
        /**
         * Number of swings needed in each direction on every axis.
         */
        private int requiredCount;

        private ShakeDetector(ShakeListener listener) {
            if (listener == null) {
                throw new IllegalArgumentException(
                        "Shake listener must not be null");
            }

            this.listener = listener;
            bundles = new ArrayList<SensorBundle>();
            lock = new Object();
            threshold = 2.0f;
            requiredCount = 3;
        }

        /**
         * Creates a new detector for the listener and registers it for the default accelerometer
         * at game rate. It returns the framework's registration flag.
         */
        public static boolean register(Context context, ShakeListener listener) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null");
            }

            // Typing the password again replaces the listener registered before.
            unregister();
            if (sensorManager == null) {
                // The sensor manager is fetched only when none is cached; unregister clears the
                // cache.
                sensorManager = (SensorManager) context
                        .getSystemService(Context.SENSOR_SERVICE);
            }

            instance = new ShakeDetector(listener);

            return sensorManager
                    .registerListener(instance,
                            sensorManager
                                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                            SensorManager.SENSOR_DELAY_GAME);
        }

        /** Stops the listener, and drops the sensor manager of the activity that registered it. */
        public static void unregister() {
            if (instance != null) {
                sensorManager.unregisterListener(instance);
                instance = null;
                sensorManager = null;
            }
        }

        /**
         * Walks the kept samples and counts a swing on an axis each time its reading passes the
         * threshold in the direction opposite to its last swing, so repeated readings on one side
         * count once. Example on X with readings 3, 3, -3, 3, -3, 3, -3: the counts are 3 positive
         * and 3 negative, which meets requiredCount for that axis.
         */
        private void evaluateGesture() {
            synchronized (lock) {
                // Per-axis direction of the last counted swing: 1 positive, -1 negative, 0 none
                // yet.
                int[] currentAxisStatus = {0, 0, 0};
                int[][] axisStreaks = {{0, 0}, {0, 0}, {0, 0}};
                // {positive swings, negative swings} per axis
                for (SensorBundle bundle : bundles) {
                    if (bundle.getXAcc() > threshold
                            && currentAxisStatus[0] < 1) {
                        currentAxisStatus[0] = 1;
                        axisStreaks[0][0]++;
                    }
                    if (bundle.getXAcc() < -threshold
                            && currentAxisStatus[0] > -1) {
                        currentAxisStatus[0] = -1;
                        axisStreaks[0][1]++;
                    }
                    if (bundle.getYAcc() > threshold
                            && currentAxisStatus[1] < 1) {
                        currentAxisStatus[1] = 1;
                        axisStreaks[1][0]++;
                    }
                    if (bundle.getYAcc() < -threshold
                            && currentAxisStatus[1] > -1) {
                        currentAxisStatus[1] = -1;
                        axisStreaks[1][1]++;
                    }
                    if (bundle.getZAcc() > threshold
                            && currentAxisStatus[2] < 1) {
                        currentAxisStatus[2] = 1;
                        axisStreaks[2][0]++;
                    }
                    if (bundle.getZAcc() < -threshold
                            && currentAxisStatus[2] > -1) {
                        currentAxisStatus[2] = -1;
                        axisStreaks[2][1]++;
                    }
                }

                /*
                 * To determine if a good gesture was made, we make sure each
                 * axis has encountered enough shakes in both directions.
                 */

                boolean requiredShakesReached = true;
                // The gesture is accepted only when all six counts (both directions on X, Y and Z)
                // reach requiredCount; the first count below it stops the search.
                for (int[] streaks : axisStreaks) {
                    for (int p : streaks) {
                        if (p < requiredCount) {
                            requiredShakesReached = false;
                            break;
                        }
                    }
                    if (!requiredShakesReached) {
                        break;
                    }
                }

                if (requiredShakesReached) {
                    listener.onShake();
                    // Dropping the samples makes the next gesture start counting from zero.
                    bundles.clear();
                }
            }
        }

        /**
         * Wraps each reading and timestamp, keeps it only if it came over 200 ms after the last
         * kept sample, then re-evaluates the gesture.
         */
        @Override
        public void onSensorChanged(SensorEvent event) {
            final SensorBundle bundle = new SensorBundle(event.values[0],
                    event.values[1], event.values[2], event.timestamp);

            // The same lock guards the sample list here and in evaluateGesture, so adding and
            // walking never overlap.
            synchronized (lock) {
                if (bundles.size() == 0) {
                    bundles.add(bundle);
                } else {
                    long lastTimestamp = bundles.get(bundles.size() - 1)
                            .getTimestamp();

                    // Event timestamps are in nanoseconds: keeps a reading every 200 ms.
                    if (bundle.getTimestamp() - lastTimestamp > 200000000L) {
                        bundles.add(bundle);
                    }
                }
            }

            // Evaluation runs on every event, even when the new reading was dropped.
            evaluateGesture();
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        /**
         * Immutable snapshot of one accelerometer reading and its event timestamp.
         */
        private class SensorBundle {
            private final float xAcc;
            private final float yAcc;
            private final float zAcc;
            private final long timestamp;

            public SensorBundle(float x, float y, float z, long timestamp) {
                xAcc = x;
                yAcc = y;
                zAcc = z;
                this.timestamp = timestamp;
            }

            public long getTimestamp() {
                return timestamp;
            }

            public float getXAcc() {
                return xAcc;
            }

            public float getYAcc() {
                return yAcc;
            }

            public float getZAcc() {
                return zAcc;
            }

            @Override
            public String toString() {
                return String
                        .format("SensorBundle{mXAcc=%s, mYAcc=%s, mZAcc=%s, mTimestamp=%s}",
                                xAcc, yAcc, zAcc, timestamp);
            }
        }
    }

    /**
     * Compresses the bitmap to lock_bg.jpg in the app's files directory at full JPEG quality, on a
     * background thread; an IOException is only printed.
     */
    class SaveBackgroundTask extends AsyncTask<Void, Void, Void> {

        private final Bitmap bitmap;

        SaveBackgroundTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        protected Void doInBackground(Void... params) {
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(new File(getFilesDir() + "/lock_bg.jpg"));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                        fos);
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

    }

    /**
     * Runs the password check on every change of the display text, whether from a button or from a
     * handler's setText.
     */
    class PasswordWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Marks the typed password as correct, which is the flag the shake listener checks
            // before opening the vault.
            if (s.toString().equalsIgnoreCase(password)) {
                prefs = PreferenceManager
                        .getDefaultSharedPreferences(getApplicationContext());
                prefsEditor = prefs.edit();
                prefsEditor.putBoolean("pass_shake", true);
                prefsEditor.commit();
            }
            // Without shake, a match opens the vault or, for the reversed code, the app locker
            // right away, unless needEqual demands a press of equal.
            if (!shakeEnabled) {
                if (s.toString().equalsIgnoreCase(password)) {
                    if(!needEqual)
                    openMainScreen();
                } else if (s.toString().equalsIgnoreCase(reversedPassword)) {
                    if(!needEqual)
                    openAppLocker();
                }
            } else if ((shakeEnabled && s.toString()
                    .equalsIgnoreCase(password))) {
                // With shake on, typing the password registers a detector, replacing any earlier
                // one; the vault opens only after a shake and only while "pass_shake" is still
                // true.
                ShakeDetector.register(
                        Calculator_Activity.this,
                        new ShakeListener() {
                            @Override
                            public void onShake() {
                                prefs = PreferenceManager
                                        .getDefaultSharedPreferences(getApplicationContext());
                                Boolean isCorrectShake = Boolean.valueOf(prefs.getBoolean("pass_shake", false));
                                if(isCorrectShake) {
                                    openMainScreen();
                                }
                            }
                        });

            }
        }
    }

    /**
     * Opens a dialog with a grid of colorPalette and applies the picked color to the given layout.
     */
    class ColorPickerListener implements View.OnClickListener {
        private final RelativeLayout layout;

        ColorPickerListener(RelativeLayout layout) {
            this.layout = layout;
        }

        @Override
        public void onClick(View v) {

            // A transparent window background lets the inflated color box show its own shape.
            colorDialog = new Dialog(Calculator_Activity.this,
                    R.style.Theme_AppCompat_Dialog);
            colorDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));

            LayoutInflater li = (LayoutInflater) Calculator_Activity.this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View colorBoxView = li.inflate(R.layout.custom_colorbox, null);

            colorDialog.setContentView(colorBoxView);

            // Tapping outside the dialog closes it without changing the color.
            colorDialog.setCanceledOnTouchOutside(true);

            GridView glvColorBox = (GridView) colorBoxView.findViewById(R.id.grid);

            colorAdapter = new ColorAdapter(getApplicationContext(), colorPalette);

            glvColorBox.setAdapter(colorAdapter);

            glvColorBox.setOnItemClickListener(new ColorItemClickListener(colorDialog, colorPalette, this.layout));

            colorDialog.show();
        }

        /**
         * Saves the tapped palette color and fades the layout from its previous color to the new
         * one.
         */
        class ColorItemClickListener implements AdapterView.OnItemClickListener {
            private final Dialog dialog;
            private final int[] colors;
            private final RelativeLayout layout;

            ColorItemClickListener(Dialog dialog, int[] colors, RelativeLayout layout) {
                this.dialog = dialog;
                this.colors = colors;
                this.layout = layout;
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos,
                                    long id) {

                dialog.dismiss();
                // The old color is read before the new one is committed, so the fade has a real
                // start color; read afterwards, it would equal the end color and nothing would
                // animate.
                int startColor = prefs.getInt("CalcColor", getResources().getColor(R.color.radio));
                prefsEditor.putInt("CalcColor",colors[pos] );
                prefsEditor.commit();

                // Stored in AppUtils as the theme color as well.
                AppUtils.themeColor = colors[pos];

                // ArgbEvaluator blends each color channel over 2000 ms, calling setBackgroundColor
                // on the layout at each frame.
                ObjectAnimator colorFade = ObjectAnimator.ofObject(this.layout, "backgroundColor", new ArgbEvaluator(), startColor, colors[pos]);
                colorFade.setDuration(2000);
                colorFade.start();
            }

        }

    }

}
