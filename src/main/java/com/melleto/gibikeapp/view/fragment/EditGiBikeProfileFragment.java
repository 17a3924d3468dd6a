/*
 * Lets the user edit a stored bike profile row. It loads the nickname, serial, activation time and
 * picture from the row URI in the host activity's intent, and sends the edited values to the
 * presenter when the toolbar's done button is tapped. A new picture comes from the camera or the
 * gallery, is resized, written to a cache file and cropped square in CropImageActivity; the crop
 * result URI becomes profileUri. The select field records which picture is being edited across the
 * dialog, camera, gallery and crop steps, and it is saved with the instance state. The host
 * activity must implement EditProfileView, which supplies the bus, presenter, toolbar and
 * progress. Completion arrives as a GiBikeProfileEvent on the bus, which closes the activity with
 * RESULT_OK.
 */
package com.melleto.gibikeapp.view.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.CropImageView;
import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.events.GiBikeProfileEvent;
import com.melleto.gibikeapp.application.util.FontUtil;
import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.model.data.userserial.UserSerialPersistenceContract.UserSerialEntry;
import com.melleto.gibikeapp.presenter.EditProfilePresenter;
import com.melleto.gibikeapp.view.activity.CropImageActivity;
import com.melleto.gibikeapp.view.viewInterfaces.EditProfileView;
import com.melleto.gibikeapp.view.widget.GiBikeEditProfileToolbar;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class EditGiBikeProfileFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final int EDIT_GIBIKE_PROFILE_ID = 9902;
    /**
     * Extra key under which the host intent carries the row URI. The loader reads it from the
     * intent extras passed as loader args, and updateProfile reads it again to tell the presenter
     * which row to update.
     */
    public static final String USER_SERIAL_ID = "com.melleto.gibikeapp.USER_SERIAL_ID";
    /**
     * Request codes for startActivityForResult must stay distinct because onActivityResult
     * switches on them. REQUEST_IMAGE_PROFILE is also the value stored in select and the gallery
     * request code.
     */
    private static final int REQUEST_IMAGE_CROP = 1500;//codigo para recortar imagen
    private static final int REQUEST_IMAGE_PROFILE = 1200; //codigo para cargar imagen
    private static final int REQUEST_IMAGE_PROFILE_CAPTURE = 1400;
    /**
     * Bundle keys written in onSaveInstanceState and read back in onActivityCreated.
     */
    private static final String EXTRA_NICKNAME = "com.melleto.gibikeapp.EXTRA_NICKNAME";
    private static final String EXTRA_INTENT_PROFILE = "com.melleto.gibike.EXTRA_INTENT_PROFILE";
    private static final String EXTRA_NICKNAME_OLD = "com.melleto.gibikeapp.EXTRA_NICKNAME_OLD";
    private static final String EXTRA_SELECT = "com.melleto.gibikeapp.EXTRA_SELECT";
    private View imageProfile;
    /**
     * Set only by handleCrop after a crop succeeds. While it is null, updateProfile sends the
     * picture string kept in profileImageView's tag instead of a new one.
     */
    private Uri profileUri; //uri para la imagen de entrada
    private ImageView profileImageView;
    private EditProfilePresenter presenter;
    private EditText serialView;
    private EditText nicknameView;
    private Bus bus;
    private EditText statusView;
    /**
     * Para crear el file local de la imagen
     */
    private String mCurrentFile; //current file path
    private String mCurrentPhotoPath; //current photo path
    /**
     * Stays 0 until the picture is tapped. dispatchFrom and handleCrop act only when it equals
     * REQUEST_IMAGE_PROFILE, so a crop result that arrives with any other value is ignored.
     */
    private int select = 0; //to select request code when crop
    /**
     * Nickname last loaded from the row. updateProfile falls back to it when the field is left
     * empty, so clearing the field keeps the stored nickname.
     */
    private String nicknameOld = "";

    /**
     * Passed as the size limit to each Utils.resizeBitmap call before the picture is cropped.
     */
    private final int PROFILE_MAX_SIZE = 600; //max size of photo

    // menu to select
    private final View.OnClickListener imageProfileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stored before the dialog opens because both the gallery intent and dispatchFrom read
            // it.
            select = REQUEST_IMAGE_PROFILE;
            chooseSourceImage();

        }
    };

    /**
     * Keeps the soft keyboard hidden while this fragment is shown
     *
     * @param activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_social_edit_gibike_profile, container, false);
    }

    /***
     * find views and setup
     * @param view
     * @param savedInstanceState
     */
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        imageProfile = view.findViewById(R.id.profile);
        // The picture view sits inside the profile container, so it is looked up from imageProfile
        // rather than from the root view.
        profileImageView = (ImageView) imageProfile.findViewById(R.id.profile_image);
        serialView = (EditText) view.findViewById(R.id.serial);
        nicknameView = (EditText) view.findViewById(R.id.nickname);
        statusView = (EditText) view.findViewById(R.id.status);
        Typeface bold = FontUtil.provideUmaBold(getActivity());
        serialView.setTypeface(bold);
        nicknameView.setTypeface(bold);
        statusView.setTypeface(bold);
        // Tapping anywhere on the profile container, not only on the image, opens the source
        // dialog.
        imageProfile.setOnClickListener(imageProfileClickListener);
    }

    /**
     * setup toolbar and listeners,
     * restore saved instance and start the loader
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupToolbar();
        // Registering only while bus is null keeps one registration per fragment instance,
        // matching the single unregister in onDestroy, even if onActivityCreated runs again.
        if (bus == null) {
            bus = ((EditProfileView) (getActivity())).getBus();
            bus.register(this);
        }
        presenter = ((EditProfileView) getActivity()).getEditProfilePresenter();
        // A picture picked before recreation takes priority over the stored one: onLoadFinished
        // sees that profileUri is set and shows it instead of decoding the row's picture.
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_INTENT_PROFILE)) {
            profileUri = savedInstanceState.getParcelable(EXTRA_INTENT_PROFILE);
            profileImageView.setImageURI(profileUri);
        }
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_NICKNAME)) {
            String nickname = savedInstanceState.getString(EXTRA_NICKNAME);
            // Appending the restored nickname before the loader finishes makes onLoadFinished skip
            // filling the field, so an unsaved edit survives recreation.
            nicknameView.append(nickname);
        }
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_NICKNAME_OLD)) {
            nicknameOld = savedInstanceState.getString(EXTRA_NICKNAME_OLD);
        }
        // Restoring select matters when the activity is recreated while the camera, gallery or
        // crop screen is open. handleCrop switches on it, and with the default of 0 the crop
        // result would be dropped.
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_SELECT)) {
            select = savedInstanceState.getInt(EXTRA_SELECT);
        }

        // The activity intent's extras become the loader args, so they must contain
        // USER_SERIAL_ID. initLoader with id 5 reuses an existing loader after recreation and
        // redelivers its cursor.
        getLoaderManager().initLoader(5, getActivity().getIntent().getExtras(), this);
    }

    /***
     * setup toolbar and actions for buttons
     */
    private void setupToolbar() {
        GiBikeEditProfileToolbar toolBar = ((EditProfileView) getActivity()).getToolBar();
        toolBar.setTextCenter(getText(R.string.edit_profile_activity_title));
        toolBar.setTextLeft(getText(R.string.cancel));
        toolBar.setOnClickListenerLeftText(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel finishes without setting a result, so the caller receives the default
                // canceled result.
                getActivity().finish();
            }
        });
        toolBar.setDrawableLeftOnLeft(null);
        toolBar.setRightVisibility(View.VISIBLE);
        toolBar.setTextRight(getText(R.string.done));
        toolBar.setOnClickListenerRightText(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done only starts the update. The activity closes later, in onGiBikeProfile, when
                // the bus delivers the event.
                updateProfile();
            }
        });
    }

    /***
     *
     * formats the bitmap to baseDataUri and sends the profile to the presenter
     */
    private void updateProfile() {
        // For example, an empty field with nicknameOld "Fast" sends "Fast", while a field holding
        // "Slow" sends "Slow".
        String nickname = nicknameView.getText().toString();
        if (TextUtils.isEmpty(nickname))
            nickname = nicknameOld;

        // The tag holds the row's stored picture string, set in onLoadFinished, so an unchanged
        // picture is sent back as it was.
        String profileData = profileImageView.getTag() != null ? profileImageView.getTag().toString() : null;

        // A newly cropped picture replaces the tag value: the bitmap is read back from profileUri
        // and encoded with Utils.buildBaseDataUri.
        if (profileUri != null) {
            Bitmap profileBitmap = getBitmapFromUri(profileUri);
            profileData = Utils.buildBaseDataUri(profileBitmap);
        }
        String serial = serialView.getText().toString();

        // The same row URI the loader queried tells the presenter which record to update.
        Uri uri = getActivity().getIntent().getParcelableExtra(USER_SERIAL_ID);
        presenter.updateGiBikeProfile(nickname, profileData, serial, uri);
    }

    /**
     * get bitmap from uri
     * @param uri
     * @return
     */
    private Bitmap getBitmapFromUri(Uri uri) {

        Bitmap bitmap = null;
        try {
            // Returns null when the read throws IOException; the stack trace is printed and
            // nothing else is reported.
            bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /***
     * Save instance
     * @param outState
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The URI and the nickname are saved only when present, so onActivityCreated finds those
        // keys only when there is something to restore.
        if (profileUri != null)
            outState.putParcelable(EXTRA_INTENT_PROFILE, profileUri);
        if (!TextUtils.isEmpty(nicknameView.getText()))
            outState.putString(EXTRA_NICKNAME, nicknameView.getText().toString());
        outState.putString(EXTRA_NICKNAME_OLD, nicknameOld);
        outState.putInt(EXTRA_SELECT, select);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Matches the single register call in onActivityCreated.
        bus.unregister(this);
        super.onDestroy();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // args are the host intent's extras. The URI under USER_SERIAL_ID is queried with every
        // column, no selection and the default order.
        Uri uri = args.getParcelable(USER_SERIAL_ID);
        return new CursorLoader(getActivity(), uri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        String nickname;
        String activateValue;
        String serial;
        String profile;
        // Only the first row is used. A null or empty cursor leaves the views as they are.
        if (data != null && data.getCount() > 0) {

            if (data.moveToFirst()) {
                nickname = data.getString(data.getColumnIndex(UserSerialEntry.COLUMN_NICKNAME));
                // Kept as the fallback for updateProfile when the nickname field is cleared.
                nicknameOld = nickname;
                serial = data.getString(data.getColumnIndex(UserSerialEntry.COLUMN_NUMBER));
                long activated = data.getLong(data.getColumnIndex(UserSerialEntry.COLUMN_ACTIVATION));
                // The activation column holds a millisecond timestamp, and 0 shows the
                // not-activated text. Any other value is shown as day/month/four-digit year in the
                // default locale.
                if (activated == 0) {
                    activateValue = getText(R.string.not_activated_yet).toString();
                } else {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                    Date date = new Date(activated);
                    activateValue = dateFormat.format(date);
                }
                profile = data.getString(data.getColumnIndex(UserSerialEntry.COLUMN_PROFILE));
                // The stored data-URI string is decoded only when no new picture was picked.
                // Otherwise profileUri is shown, even when it is null.
                if (!TextUtils.isEmpty(profile) && profileUri == null) {
                    Bitmap imageProfile = Utils.buildFromBaseDataUri(profile);
                    profileImageView.setImageBitmap(imageProfile);
                } else
                    profileImageView.setImageURI(profileUri);

                // The raw stored string becomes the tag even when it is empty, and updateProfile
                // resends it if no new picture is cropped.
                profileImageView.setTag(profile);
                // The field is filled only while it is empty, so a nickname restored in
                // onActivityCreated is not overwritten when the cursor is redelivered.
                if (TextUtils.isEmpty(nicknameView.getText()) && !TextUtils.isEmpty(nickname)) {
                    nicknameView.append(nickname);
                }
                // These two fields are not saved in the bundle; they are rebuilt from the row on
                // every delivery.
                serialView.setText(serial);
                statusView.setText(activateValue);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
    /**
     * receives the photo from gallery or camera and the cropped result
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled results are ignored, leaving the current picture and select unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_IMAGE_PROFILE:
                    // Gallery pick: the chosen content URI is resized to PROFILE_MAX_SIZE, written
                    // to the cache file and then sent to the crop screen.
                    Bitmap resizedBitmap = Utils.resizeBitmap(data.getData(), PROFILE_MAX_SIZE, getActivity());
                    setCurrentBitmapAsFile(resizedBitmap);
                    beginCropCamera();
                    break;
                case REQUEST_IMAGE_PROFILE_CAPTURE:
                    Bitmap bitmap;
                    // Camera result: with no data URI, the bitmap comes from the "data" extra and
                    // is resized directly. Otherwise it is loaded from the returned URI, as a
                    // gallery pick is.
                    if (data.getData() == null) {
                        Bitmap photoCapture = (Bitmap) data.getExtras().get("data");
                        bitmap = Utils.resizeBitmap(photoCapture, PROFILE_MAX_SIZE);
                    } else {
                        bitmap = Utils.resizeBitmap(data.getData(), PROFILE_MAX_SIZE, getActivity());
                    }
                    setCurrentBitmapAsFile(bitmap);
                    beginCropCamera();
                    break;
                case REQUEST_IMAGE_CROP:
                    // select, not the request code, decides what the crop result updates.
                    handleCrop(data, select);
                    break;
            }
        }
    }

    /**
     * Writes the bitmap to a cache file and keeps its path in mCurrentFile.
     *
     * @param bitmap
     */
    private void setCurrentBitmapAsFile(Bitmap bitmap) {
        // Because the cache file has the fixed name "image", each pick overwrites the previous
        // file. FileOutputStream truncates it, so the result of createNewFile does not matter.
        File file = new File(getActivity().getCacheDir(), "image");

        try {
            file.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 0 is ignored and the whole bitmap is
            // kept.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos); //compress bitmap
            byte[] bitmapdata = bos.toByteArray();
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
            // Updated only after the write succeeds; on IOException, mCurrentFile keeps its
            // previous value.
            mCurrentFile = file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Delivered through the bus after the presenter's update. The original intent, including its
     * row URI, is returned as the result data.
     */
    @Subscribe
    public void onGiBikeProfile(GiBikeProfileEvent event) {
        ((EditProfileView) (getActivity())).hideProgress();
        getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
        getActivity().finish();
    }

    /***
     * Begin crop image activity,
     * this method is called when the resource is inside mCurrentFile
     */
    private void beginCropCamera() {
        // Requires setCurrentBitmapAsFile to have set mCurrentFile; the file URI is passed on to
        // the crop screen.
        Uri source = Uri.fromFile(new File(mCurrentFile));
        beginCrop(source, select);
    }
    /**
     * Creates a temp image file in the public pictures directory
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // createTempFile appends its own characters between this prefix and the ".jpg" suffix, so
        // repeated calls within the same second still get distinct names.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Both paths are set, so a later beginCropCamera would crop this file.
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        mCurrentFile = image.getAbsolutePath();
        return image;
    }
    /**
     * Select image from...
     */
    private void chooseSourceImage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.image_source_title);
        // Position 0 starts the camera through the permission check, and position 1 opens the
        // gallery. Any other position only dismisses the dialog.
        builder.setItems(R.array.source_array, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: //take photo
                        dispatchFrom();
                        break;
                    case 1: //from gallery
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // select is used as the gallery request code; at this point it holds
                        // REQUEST_IMAGE_PROFILE.
                        startActivityForResult(intent, select);
                        break;
                }
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    /**
     * Starts the camera for the selected request
     */
    private void dispatchFrom() {
        // Any select value other than REQUEST_IMAGE_PROFILE starts nothing.
        switch (select) {
            case REQUEST_IMAGE_PROFILE:
                // Goes through the dispatcher, which checks or requests the camera permission
                // first. The capture then returns under REQUEST_IMAGE_PROFILE_CAPTURE.
                EditGiBikeProfileFragmentPermissionsDispatcher.dispatchTakePictureIntentWithCheck(this, REQUEST_IMAGE_PROFILE_CAPTURE);
                break;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding is required; without it, a capture waiting on the permission would never
        // start.
        EditGiBikeProfileFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
    /***
     * From camera
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    void dispatchTakePictureIntent(int request) {
        // Package-private so the dispatcher can call it. request is the code that onActivityResult
        // will receive.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // When no app handles the capture intent, nothing happens and no message is shown.
            startActivityForResult(takePictureIntent, request);
        }
    }
    /**
     * handles the crop result,
     * validates the type to continue
     */
    private void handleCrop(Intent data, int type) {
        // Only REQUEST_IMAGE_PROFILE is handled. The crop screen's result URI becomes profileUri
        // and is shown at once, while the row itself is updated only when done is tapped.
        switch (type) {
            case REQUEST_IMAGE_PROFILE:
                profileUri = data.getData();
                profileImageView.setImageURI(profileUri);
                break;
        }
    }

    /***
     * starts the crop activity with the uri input
     * @param source
     * @param type
     */
    private void beginCrop(Uri source, int type) {
        Intent intent = new Intent(getActivity(), CropImageActivity.class);
        // The crop screen receives square mode and the source URI as a string under these literal
        // keys, and its result returns under REQUEST_IMAGE_CROP.
        intent.putExtra("EXTRA_CROP_TYPE", CropImageView.CropMode.SQUARE);
        intent.putExtra("EXTRA_ORIGINAL_IMAGE_URI", source.toString());
        startActivityForResult(intent, REQUEST_IMAGE_CROP);
    }
}
