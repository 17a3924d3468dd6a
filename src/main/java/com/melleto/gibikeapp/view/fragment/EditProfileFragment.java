/*
 * Lets the user edit their profile: it fills a form from a one-row profile cursor, lets them
 * replace the cover and profile photos, and lets them choose a country, city, birthday and gender.
 * Edits and selections live in an EditProfilePresenter taken from the host activity, which also
 * holds the changed flags that decide whether Done saves or just closes. A photo change is a chain
 * of activity results: the source image is resized, written to a cache file and sent to the crop
 * screen, and the crop result is then shown and flagged. Values that must survive recreation are
 * saved to the instance-state bundle and pushed back into the presenter in onActivityCreated.
 */
package com.melleto.gibikeapp.view.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.isseiaoki.simplecropview.CropImageView;
import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.util.FontUtil;
import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.model.data.city.CityPersistenceContract;
import com.melleto.gibikeapp.model.data.country.CountryPersistenceContract;
import com.melleto.gibikeapp.model.data.user.UserPersistenceContract;
import com.melleto.gibikeapp.model.data.user.UserProfileUriBuilder;
import com.melleto.gibikeapp.model.entities.businessModels.location.City;
import com.melleto.gibikeapp.model.entities.businessModels.location.Country;
import com.melleto.gibikeapp.presenter.EditProfilePresenter;
import com.melleto.gibikeapp.view.activity.CropImageActivity;
import com.melleto.gibikeapp.view.viewInterfaces.EditProfileView;
import com.melleto.gibikeapp.view.widget.GiBikeEditProfileToolbar;

import de.psdev.formvalidations.Field;
import de.psdev.formvalidations.FieldValidationException;
import de.psdev.formvalidations.Form;
import de.psdev.formvalidations.FormErrorHandler;
import de.psdev.formvalidations.validations.IsEmail;
import de.psdev.formvalidations.validations.NotEmpty;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

/**
 * Needs a host activity that implements EditProfileView, which supplies both the presenter and the
 * toolbar; otherwise the casts in onActivityCreated and setupToolbar throw. Camera capture goes
 * through EditProfileFragmentPermissionsDispatcher because of the runtime-permission annotations.
 */
@RuntimePermissions
public class EditProfileFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {


    /**
     * Instance-state keys for the cropped cover and profile image URIs and for the pending image
     * target held in select.
     */
    private static final String EXTRA_INTENT_COVER = "com.melleto.gibike.EXTRA_INTENT_COVER";
    private static final String EXTRA_INTENT_PROFILE = "com.melleto.gibike.EXTRA_INTENT_PROFILE";
    private static final String EXTRA_SELECT = "com.melleto.gibike.EXTRA_SELECT";
    /**
     * The gallery pick is started with whichever of the cover or profile codes select holds, so
     * one switch in onActivityResult routes gallery, capture and crop results. The capture codes
     * are separate so that a camera result carrying only a thumbnail can be told apart.
     */
    private static final int REQUEST_IMAGE_COVER = 1100;
    private static final int REQUEST_IMAGE_PROFILE = 1200;
    private static final int REQUEST_IMAGE_CROP = 1500;
    private static final int REQUEST_IMAGE_COVER_CAPTURE = 1300;
    private static final int REQUEST_IMAGE_PROFILE_CAPTURE = 1400;

    /**
     * Instance-state keys whose values onActivityCreated writes back into the presenter after
     * recreation.
     */
    public static final String EXTRA_PROFILE_PHOTO_CHANGED = "EXTRA_PROFILE_PHOTO_CHANGED";
    public static final String EXTRA_COVER_PHOTO_CHANGED = "EXTRA_COVER_PHOTO_CHANGED";
    public static final String EXTRA_FORM_CHANGED = "EXTRA_FORM_CHANGED";
    public static final String EXTRA_SELECTED_COUNTRY = "EXTRA_SELECTED_COUNTRY";
    public static final String EXTRA_SELECTED_CITY = "EXTRA_SELECTED_CITY";
    /**
     * Argument key that carries the chosen country id to CitySelectionFragment.
     */
    public static final String EXTRA_COUNTRY_ID = "com.melleto.gibike.EXTRA_COUNTRY_ID";
    public static final String EXTRA_BIRTH_DATE = "EXTRA_BIRTH_DATE";
    public static final String EXTRA_GENDER_SELECTION_INDEX = "EXTRA_GENDER_SELECTION_INDEX";

    /**
     * Which image is being replaced: REQUEST_IMAGE_COVER or REQUEST_IMAGE_PROFILE after a tap on
     * that image, and 0 before any tap. It must outlast the picker, camera and crop screens, and
     * it is saved across recreation, because the crop result arrives only as REQUEST_IMAGE_CROP
     * and does not say which image it belongs to.
     */
    private int select = 0;

    private EditText mFirstName;
    private EditText mLastName;
    private EditText mNickname;
    private EditText mEmail;
    private TextView mCountry;
    private TextView mCity;
    private TextView mBirthday;

    /**
     * Validators for the four text fields. It is rebuilt in onViewCreated, so each new view gets a
     * form bound to its own EditTexts.
     */
    private Form FORM = Form.create();

    private View imageCover;
    private View imageProfile;
    private EditProfilePresenter presenter;

    /**
     * Size limits passed to Utils.resizeBitmap for cover and profile sources before cropping.
     */
    private final int COVER_MAX_SIZE = 800;
    private final int PROFILE_MAX_SIZE = 600;

    /**
     * Absolute path of the cache file that holds the last resized source image; beginCropCamera
     * reads it.
     */
    private String mCurrentFile;
    private String mCurrentPhotoPath;

    /**
     * URIs of the images returned by the crop activity, null until a crop finishes. Once set they
     * take priority over the stored photos in onLoadFinished, and updateProfile encodes them for
     * upload.
     */
    private Uri profileUri;
    private Uri coverUri;

    private ImageView coverImageView;
    private ImageView profileImageView;
    private Spinner mGender;
    /**
     * Set to true at the end of the first non-empty load. The gender listener records changes only
     * after that.
     */
    private boolean formLoaded = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the soft keyboard hidden when the screen opens.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the view without attaching it; the fragment manager adds it to container.
        return inflater.inflate(R.layout.fragment_social_edit_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageCover = view.findViewById(R.id.cover);
        imageProfile = view.findViewById(R.id.profile);

        // The image views sit inside the clickable cover and profile containers.
        coverImageView = (ImageView) imageCover.findViewById(R.id.cover_image);
        profileImageView = (ImageView) imageProfile.findViewById(R.id.profile_image);
        profileImageView.setDrawingCacheEnabled(true);
        coverImageView.setDrawingCacheEnabled(true);

        mFirstName = (EditText) view.findViewById(R.id.first_name);
        mLastName = (EditText) view.findViewById(R.id.last_name);
        mNickname = (EditText) view.findViewById(R.id.nickname);
        mEmail = (EditText) view.findViewById(R.id.email);
        mCountry = (TextView) view.findViewById(R.id.country);
        mCity = (TextView) view.findViewById(R.id.city);
        mBirthday = (TextView) view.findViewById(R.id.birthday);

        mGender = (Spinner) view.findViewById(R.id.gender);

        mCountry.setOnClickListener(countryClickListener);
        mCity.setOnClickListener(cityClickListener);
        mBirthday.setOnClickListener(birthdayClickListener);

        // The same bold typeface goes on every text field; the gender spinner gets its text from
        // its own item layout.
        Typeface bold = FontUtil.provideUmaBold(getActivity());
        mFirstName.setTypeface(bold);
        mLastName.setTypeface(bold);
        mNickname.setTypeface(bold);
        mCountry.setTypeface(bold);
        mCity.setTypeface(bold);
        mBirthday.setTypeface(bold);
        mEmail.setTypeface(bold);

        // Creating a new form here means that adding the fields again after a view is rebuilt does
        // not stack them onto fields from a destroyed view.
        FORM = Form.create();
        FORM.addField(Field.using(mFirstName).validate(NotEmpty.build()));
        FORM.addField(Field.using(mLastName).validate(NotEmpty.build()));
        // Email must be both non-empty and well formed; both validators run on the same field.
        FORM.addField(Field.using(mEmail).validate(NotEmpty.build()).validate(IsEmail.build()));
        FORM.addField(Field.using(mNickname).validate(NotEmpty.build()));

        imageCover.setOnClickListener(imageCoverClickListener);
        imageProfile.setOnClickListener(imageProfileClickListener);

        // Spinner positions follow R.array.gender_array, the same array that findSelectedGender
        // searches, so a position found there selects the matching item.
        final ArrayAdapter<String> genderAdapter = new ArrayAdapter<>(
                getActivity(),
                R.layout.gender_item_layout,
                android.R.id.text1,
                getResources().getStringArray(R.array.gender_array));

        mGender.setAdapter(genderAdapter);

        // Each failed field validation is shown as a short toast with the validator's message.
        // resetError does nothing, so no inline error state is kept or cleared.
        FORM.errorHandler(new FormErrorHandler() {
            @Override
            public void handleError(FieldValidationException fieldValidationException) {
                showFormError(fieldValidationException.getMessage());
            }

            @Override
            public void resetError(Field field) {
            }
        });


    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The toolbar is set up before the presenter is fetched; its click listeners read
        // presenter only when tapped.
        setupToolbar();
        // The presenter belongs to the activity, so choices made in the country and city
        // fragments, and restored state, are visible here.
        presenter = ((EditProfileView) getActivity()).getEditProfilePresenter();
        // args are the activity's intent extras; onCreateLoader uses them to build the profile
        // URI.
        Bundle args = getActivity().getIntent().getExtras();
        // After recreation the saved values go back into the presenter before the views are filled
        // from it below. Each key is restored only if it was written, so an absent key leaves the
        // presenter's value unchanged.
        if (savedInstanceState != null) {
            select = savedInstanceState.getInt(EXTRA_SELECT, 0);
            if(presenter != null) {
                if (savedInstanceState.containsKey(EXTRA_FORM_CHANGED)) {
                    presenter.setFormChanged(savedInstanceState.getBoolean(EXTRA_FORM_CHANGED));
                }
                if (savedInstanceState.containsKey(EXTRA_PROFILE_PHOTO_CHANGED)) {
                    presenter.setProfilePhotoChanged(savedInstanceState.getBoolean(EXTRA_PROFILE_PHOTO_CHANGED));
                }
                if (savedInstanceState.containsKey(EXTRA_COVER_PHOTO_CHANGED)) {
                    presenter.setCoverPhotoChanged(savedInstanceState.getBoolean(EXTRA_COVER_PHOTO_CHANGED));
                }
                if (savedInstanceState.containsKey(EXTRA_SELECTED_COUNTRY)) {
                    presenter.setSelectedCountry((Country) savedInstanceState.getParcelable(EXTRA_SELECTED_COUNTRY));
                }
                if (savedInstanceState.containsKey(EXTRA_SELECTED_CITY)) {
                    presenter.setSelectedCity((City) savedInstanceState.getParcelable(EXTRA_SELECTED_CITY));
                }
                if (savedInstanceState.containsKey(EXTRA_BIRTH_DATE)) {
                    Date date = new Date();
                    // The birthday was saved as epoch milliseconds, and the new Date is set to
                    // that instant.
                    date.setTime(savedInstanceState.getLong(EXTRA_BIRTH_DATE));
                    presenter.setBirthdayDate(date);
                }
                if (savedInstanceState.containsKey(EXTRA_GENDER_SELECTION_INDEX)) {
                    presenter.setGenderSelection(savedInstanceState.getInt(EXTRA_GENDER_SELECTION_INDEX));

                }

            }
            // A cropped cover from before recreation is decoded and shown. Without one, the cover
            // keeps a minimum height of 130 dp.
            if (savedInstanceState.containsKey(EXTRA_INTENT_COVER)) {
                coverUri = savedInstanceState.getParcelable(EXTRA_INTENT_COVER);
                Bitmap bitmap = getBitmapFromUri(coverUri);
                coverImageView.setImageBitmap(bitmap);

            } else {
                coverImageView.setMinimumHeight((int) Utils.convertDpToPixel(130f, getActivity()));
            }
            // The cropped profile image is shown straight from its URI.
            if (savedInstanceState.containsKey(EXTRA_INTENT_PROFILE)) {
                profileUri = savedInstanceState.getParcelable(EXTRA_INTENT_PROFILE);
                profileImageView.setImageURI(profileUri);
            }

        }

        // This also covers first creation, when no cover image has been set yet.
        if (coverImageView.getDrawable() == null) {
            coverImageView.setMinimumHeight((int) Utils.convertDpToPixel(130f, getActivity()));
        }

        // The text shows the presenter's country or city and the tag holds its id. An empty-string
        // tag means nothing is selected, which cityClickListener and updateProfile test with
        // TextUtils.isEmpty.
        if (presenter.getSelectedCountry() != null) {
            mCountry.setText(presenter.getSelectedCountry().getName());
            mCountry.setTag(presenter.getSelectedCountry().getId());
        } else {
            mCountry.setTag("");
        }

        if (presenter.getSelectedCity() != null) {
            mCity.setText(presenter.getSelectedCity().getName());
            mCity.setTag(presenter.getSelectedCity().getId());
        } else {
            mCity.setTag("");
        }

        // The date is formatted in UTC because birthdays are stored as midnight UTC. In a zone
        // five hours behind UTC, midnight UTC falls at 19:00 on the previous local day, so local
        // formatting would show the wrong day.
        if (presenter.getBirthdayDate() != null) {

            SimpleDateFormat dateFormat = Utils.getDateFormat();
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String birhdayFormatted = dateFormat.format(presenter.getBirthdayDate());
            mBirthday.setText(birhdayFormatted);

            // The Date tag is what birthdayClickListener and updateProfile read.
            mBirthday.setTag(presenter.getBirthdayDate());

        }
        getActivity().getIntent().putExtras(args);
        // Loader id 1 is the same id destroyed in onDestroyView and onDestroy; its result arrives
        // in onLoadFinished.
        getLoaderManager().initLoader(1, args, this);

        // The progress indicator stays up until onLoadFinished posts hideProgress.
        presenter.showProgress();

    }

    private void setupToolbar() {
        // Cancel closes the activity without saving.
        GiBikeEditProfileToolbar toolBar = ((EditProfileView) getActivity()).getToolBar();
        toolBar.setTextCenter(getText(R.string.edit_profile_activity_title));
        toolBar.setTextLeft(getText(R.string.cancel));
        toolBar.setOnClickListenerLeftText(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        toolBar.setDrawableLeftOnLeft(null);
        toolBar.setRightVisibility(View.VISIBLE);
        toolBar.setTextRight(getText(R.string.done));
        // Done saves through updateProfile only when the presenter reports a change; otherwise it
        // just closes.
        toolBar.setOnClickListenerRightText(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter.isFormChanged()) {
                    updateProfile();
                } else {
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only non-null values are written, which is why onActivityCreated checks containsKey
        // before restoring each one.
        if (profileUri != null) outState.putParcelable(EXTRA_INTENT_PROFILE, profileUri);
        if (coverUri != null) outState.putParcelable(EXTRA_INTENT_COVER, coverUri);
        if (presenter.getSelectedCountry() != null)
            outState.putParcelable(EXTRA_SELECTED_COUNTRY, presenter.getSelectedCountry());
        if (presenter.getSelectedCity() != null)
            outState.putParcelable(EXTRA_SELECTED_CITY, presenter.getSelectedCity());
        // -1 is the presenter's value for no gender recorded yet, so nothing is written for it.
        if(presenter.getGenderSelection() != -1)
            outState.putInt(EXTRA_GENDER_SELECTION_INDEX, presenter.getGenderSelection());
        if (presenter.getBirthdayDate() != null)
            outState.putLong(EXTRA_BIRTH_DATE, presenter.getBirthdayDate().getTime());


        // The three changed flags and the image target are always written.
        outState.putBoolean(EXTRA_FORM_CHANGED, presenter.isFormChanged());
        outState.putBoolean(EXTRA_PROFILE_PHOTO_CHANGED, presenter.isProfilePhotoChanged());
        outState.putBoolean(EXTRA_COVER_PHOTO_CHANGED, presenter.isCoverPhotoChanged());
        outState.putInt(EXTRA_SELECT, select);

        super.onSaveInstanceState(outState);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returned result marks the form changed, before resultCode is checked.
        presenter.setFormChanged(true);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // A crop result is applied to whichever image select names.
                case REQUEST_IMAGE_CROP:
                    handleCrop(data, select);
                    break;
                // A gallery pick of a cover is resized to the cover limit, written to the cache
                // file and sent to cropping.
                case REQUEST_IMAGE_COVER:

                    Bitmap coverBitmap = Utils.resizeBitmap(data.getData(), COVER_MAX_SIZE, getActivity());
                    setCurrentBitmapAsFile(coverBitmap);
                    beginCropCamera();
                    break;
                // The same gallery path for the profile photo, using the profile size limit.
                case REQUEST_IMAGE_PROFILE:
                        Bitmap bitmap = Utils.resizeBitmap(data.getData(), PROFILE_MAX_SIZE, getActivity());
                       setCurrentBitmapAsFile(bitmap);
                        beginCropCamera();
                    break;
                // When the camera returns no URI, the bitmap in the "data" extra is resized
                // instead.
                case REQUEST_IMAGE_COVER_CAPTURE:
                    Bitmap bitmapCapture;
                    if (data.getData() == null) {
                        Bitmap photo = (Bitmap) data.getExtras().get("data");
                        bitmapCapture = Utils.resizeBitmap(photo, COVER_MAX_SIZE);
                    } else {
                        bitmapCapture = Utils.resizeBitmap(data.getData(), COVER_MAX_SIZE, getActivity());
                    }
                    setCurrentBitmapAsFile(bitmapCapture);
                    beginCropCamera();
                    break;
                // The same capture handling for the profile photo, using the profile size limit.
                case REQUEST_IMAGE_PROFILE_CAPTURE:
                    Bitmap photoBitmap;
                    if (data.getData() == null) {
                        Bitmap photoBitmapFromIntent = (Bitmap) data.getExtras().get("data");
                        photoBitmap = Utils.resizeBitmap(photoBitmapFromIntent, PROFILE_MAX_SIZE);

                    } else {
                        photoBitmap = Utils.resizeBitmap(data.getData(), PROFILE_MAX_SIZE, getActivity());
                    }
                    setCurrentBitmapAsFile(photoBitmap);
                    beginCropCamera();
                    break;
            }

        }

    }

    /**
     * Overwrites the single cache file named "image" with the bitmap as PNG, so each new source
     * replaces the previous one. mCurrentFile is set only after a successful write; on IOException
     * it keeps its previous value.
     */
    private void setCurrentBitmapAsFile(Bitmap bitmapCapture) {
        File f = new File(getActivity().getCacheDir(), "image");
        try {
            f.createNewFile();

            //Convert bitmap to byte array
            Bitmap bitmap = bitmapCapture;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
            byte[] bitmapdata = bos.toByteArray();

            FileOutputStream fos = new FileOutputStream(f);

            fos.write(bitmapdata);
            fos.flush();
            fos.close();

            mCurrentFile = f.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Crops whatever setCurrentBitmapAsFile last wrote, for the image that select names.
     */
    private void beginCropCamera() {
        Uri sourceUri = Uri.fromFile(new File(mCurrentFile));
        beginCrop(sourceUri, select);
    }

    /**
     * Item 0 takes a photo and item 1 opens the gallery, with select as the request code. The
     * indexes follow the order of R.array.source_array.
     */
    private void chooseSourceImage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.image_source_title);
        builder.setItems(R.array.source_array, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case 0:
                        dispatchFrom();
                        break;
                    case 1:
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, select);
                        break;
                }
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }


    /**
     * Maps the current target to its capture request code and goes through the permission check
     * first. With select at 0, nothing happens.
     */
    private void dispatchFrom() {

        switch (select) {
            case REQUEST_IMAGE_COVER:
                EditProfileFragmentPermissionsDispatcher.dispatchTakePictureIntentWithCheck(this, REQUEST_IMAGE_COVER_CAPTURE);
                break;
            case REQUEST_IMAGE_PROFILE:
                EditProfileFragmentPermissionsDispatcher.dispatchTakePictureIntentWithCheck(this, REQUEST_IMAGE_PROFILE_CAPTURE);
                break;
            default:
                break;
        }
    }

    /**
     * The dispatcher runs this only once the CAMERA permission is granted; it is not private so
     * the dispatcher can call it. If no app can handle the capture intent, nothing starts and no
     * result returns.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    void dispatchTakePictureIntent(int request) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, request);
        }
    }

    /**
     * type is select. The crop result's data URI becomes that image's URI, is shown, and flags
     * that photo as changed so updateProfile sends it. Any other type is ignored.
     */
    private void handleCrop(Intent result, int type) {
        switch (type) {
            case REQUEST_IMAGE_PROFILE:

                profileUri = result.getData();
                profileImageView.setImageURI(profileUri);
                presenter.setProfilePhotoChanged(true);
                break;
            case REQUEST_IMAGE_COVER:
                coverUri = result.getData();
                coverImageView.setImageURI(coverUri);
                presenter.setCoverPhotoChanged(true);
                break;
            default:
                break;
        }
    }

    /**
     * Profile photos are cropped square and covers with a custom frame. The crop activity gets the
     * source URI as a string, and its result comes back as REQUEST_IMAGE_CROP.
     */
    void beginCrop(Uri source, int type) {
        Intent intent = new Intent(getActivity(), CropImageActivity.class);
        if (type == REQUEST_IMAGE_PROFILE)
            intent.putExtra("EXTRA_CROP_TYPE", CropImageView.CropMode.SQUARE);
        else
            intent.putExtra("EXTRA_CROP_TYPE", CropImageView.CropMode.CUSTOM);

        intent.putExtra("EXTRA_ORIGINAL_IMAGE_URI", source.toString());
        startActivityForResult(intent, REQUEST_IMAGE_CROP);
    }

    /**
     * Returns null when the content resolver cannot read the URI.
     */
    private Bitmap getBitmapFromUri(Uri imageUri) {
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(),
                    imageUri);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle args) {
        // Builds the profile URI, joined with city and country, from the bundle given to
        // initLoader; the null projection asks for all columns.
        Uri uri = UserProfileUriBuilder.userProfileFromBundleWithCityAndCountry(args, getActivity());
        return new CursorLoader(getActivity(), uri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // hideProgress is posted to the view's queue. If the view is already gone, nothing is
        // posted.
        final View view = getView();
        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    presenter.hideProgress();
                }
            });
        }

        // A null or empty cursor leaves the form unfilled and adds no listeners.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            String name = cursor.getString(cursor.getColumnIndex(UserPersistenceContract.UserEntry.COLUMN_NAME));
            String lastName = cursor.getString(cursor.getColumnIndex(UserPersistenceContract.UserEntry.COLUMN_LAST_NAME));
            String nickName = cursor.getString(cursor.getColumnIndex(UserPersistenceContract.UserEntry.COLUMN_NICKNAME));
            String email = cursor.getString(cursor.getColumnIndex(UserPersistenceContract.UserEntry.COLUMN_EMAIL));
            // The birthday is read as epoch milliseconds; below, 0 is treated as no birthday.
            long bday = cursor.getLong(cursor.getColumnIndex(UserPersistenceContract.UserEntry.COLUMN_BIRTHDAY));
            String gender = cursor.getString(cursor.getColumnIndex(UserPersistenceContract.UserEntry.COLUMN_GENDER));
            String countryApiId = "";
            String country = "";
            String cityApiId = "";
            String city = "";

            // Presenter selections take priority over stored values. With a country selected, the
            // city comes only from the presenter; with only a city selected, the country comes
            // from the cursor; with neither, both come from the cursor. Each cursor pair is read
            // only when its column exists, and otherwise stays an empty string.
            if (presenter.getSelectedCountry() != null) {
                countryApiId = presenter.getSelectedCountry().getId();
                country = presenter.getSelectedCountry().getName();
                if (presenter.getSelectedCity() != null) {
                    cityApiId = presenter.getSelectedCity().getId();
                    city = presenter.getSelectedCity().getName();
                }

            } else if (presenter.getSelectedCity() != null) {
                cityApiId = presenter.getSelectedCity().getId();
                city = presenter.getSelectedCity().getName();
                if (cursor.getColumnIndex(CountryPersistenceContract.CountryEntry.COLUMN_NAME) != -1) {
                    country = cursor.getString(cursor.getColumnIndex(CountryPersistenceContract.CountryEntry.COLUMN_NAME));
                    countryApiId = cursor.getString(cursor.getColumnIndex(CountryPersistenceContract.CountryEntry.COLUMN_COUNTRY_ID));

                }

            } else {
                if (cursor.getColumnIndex(CityPersistenceContract.CityEntry.COLUMN_NAME) != -1) {
                    city = cursor.getString(cursor.getColumnIndex(CityPersistenceContract.CityEntry.COLUMN_NAME));
                    cityApiId = cursor.getString(cursor.getColumnIndex(CityPersistenceContract.CityEntry.COLUMN_CITY_ID));
                }
                if (cursor.getColumnIndex(CountryPersistenceContract.CountryEntry.COLUMN_NAME) != -1) {
                    country = cursor.getString(cursor.getColumnIndex(CountryPersistenceContract.CountryEntry.COLUMN_NAME));
                    countryApiId = cursor.getString(cursor.getColumnIndex(CountryPersistenceContract.CountryEntry.COLUMN_COUNTRY_ID));

                }
            }

            // These are set before the text watchers are added, so filling them does not mark the
            // form changed.
            mCity.setTag(cityApiId);
            mCity.setText(city);
            mCountry.setTag(countryApiId);
            mCountry.setText(country);

            String coverBase64 = cursor.getString(cursor.getColumnIndex(UserPersistenceContract.UserEntry.COLUMN_COVER_PHOTO));
            String profileBase64 = cursor.getString(cursor.getColumnIndex(UserPersistenceContract.UserEntry.COLUMN_PROFILE_PHOTO));


            // A newly cropped cover takes priority; otherwise a non-empty stored base64 cover is
            // decoded and shown.
            if(!TextUtils.isEmpty(coverBase64) && coverUri == null) {
                Bitmap coverBitmap = Utils.buildFromBaseDataUri(coverBase64);
                coverImageView.setImageBitmap(coverBitmap);

            } else {
                coverImageView.setImageURI(coverUri);

            }


            // The same choice for the profile photo.
            if(!TextUtils.isEmpty(profileBase64) && profileUri == null) {
                Bitmap profileBitmap = Utils.buildFromBaseDataUri(profileBase64);
                profileImageView.setImageBitmap(profileBitmap);
            } else {

                profileImageView.setImageURI(profileUri);
            }


            // The tags keep the stored base64 strings, so updateProfile can send them when a photo
            // is flagged but no cropped URI exists.
            profileImageView.setTag(profileBase64);
            coverImageView.setTag(coverBase64);

            // Only empty fields are filled, so text already in the view, typed or restored, is
            // kept when the cursor loads again.
            if (mFirstName.getText().toString().isEmpty())
                mFirstName.setText(name);
            if (mLastName.getText().toString().isEmpty())
                mLastName.setText(lastName);
            if (mNickname.getText().toString().isEmpty())
                mNickname.setText(nickName);
            if (mEmail.getText().toString().isEmpty())
                mEmail.setText(email);


            Date date;
            // The presenter's date wins. Otherwise the stored value is used, with 0 treated as
            // unset so it falls back to the current time, and the result is written into the
            // presenter.
            if (presenter.getBirthdayDate() == null) {
                date = new Date();
                if (bday != 0) {
                    date.setTime(bday);
                }
                presenter.setBirthdayDate(date);
            } else {
                date = presenter.getBirthdayDate();
            }
            SimpleDateFormat dateFormat = Utils.getDateFormat();
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String birhdayFormatted = dateFormat.format(date);
            mBirthday.setText(birhdayFormatted);

            mBirthday.setTag(date);


            // Any text change after this point marks the form changed.
            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    presenter.setFormChanged(true);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            };


            mFirstName.addTextChangedListener(textWatcher);
            mLastName.addTextChangedListener(textWatcher);
            mNickname.addTextChangedListener(textWatcher);
            mEmail.addTextChangedListener(textWatcher);
            mCountry.addTextChangedListener(textWatcher);
            mCity.addTextChangedListener(textWatcher);
            mBirthday.addTextChangedListener(textWatcher);

            // A gender index already held by the presenter wins over the stored gender text.
            if(presenter.getGenderSelection() == -1) {
                findSelectedGender(gender);
            } else {
                mGender.setSelection(presenter.getGenderSelection());
            }

            // The listener is attached 100 ms later, after the selection above has been applied,
            // so that applying it is not taken as a user edit. After that, each selection marks
            // the form changed and stores its position in the presenter.
            mGender.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            if (formLoaded) {
                                presenter.setFormChanged(true);
                                presenter.setGenderSelection(mGender.getSelectedItemPosition());
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                }
            }, 100);
            formLoaded = true;
        }
    }

    /**
     * Compares the stored text with R.array.gender_array, ignoring case, and the last match wins.
     * For example, text equal to the item at index 2 in different letter case selects 2, while
     * empty or unmatched text selects position 0.
     */
    private void findSelectedGender(String genderFromDataBase) {
        ArrayList<String> genderItemsList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.gender_array)));
        int position = -1;
        if (!TextUtils.isEmpty(genderFromDataBase)) {
            for (int i = 0; i < genderItemsList.size(); i++) {
                if (genderItemsList.get(i).equalsIgnoreCase(genderFromDataBase)) {
                    position = i;
                }
            }
        }
        if(position == -1)
            position = 0;


        mGender.setSelection(position);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Sets the target before the source dialog opens, so every later result is applied to the
     * cover.
     */
    private final View.OnClickListener imageCoverClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            select = REQUEST_IMAGE_COVER;
            chooseSourceImage();

        }
    };


    /**
     * The same for the profile photo.
     */
    private final View.OnClickListener imageProfileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            select = REQUEST_IMAGE_PROFILE;
            chooseSourceImage();
        }
    };

    private final View.OnClickListener birthdayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The picker starts at the tagged birthday, or at today when there is none.
            Date date = (Date) mBirthday.getTag();
            if (date == null) {
                date = new Date();
            }
            // The fields are read in UTC to match the midnight-UTC storage, so the picker shows
            // the stored day and not a shifted one.
            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));
            cal.setTime(date);
            new DatePickerDialog(getActivity(), dateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
        }
    };

    /**
     * The picked year, month and day are checked against today in the device's local calendar and
     * stored as midnight UTC of that day.
     */
    private final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Nothing happens unless the picker view is shown.
            if (view.isShown()) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(Calendar.YEAR, year);
                newDate.set(Calendar.MONTH, monthOfYear);
                newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                Calendar today = Calendar.getInstance();
                today.setTime(new Date());

                // A birthday in the future is rejected
                if (newDate.after(today)) {

                    // Only an error dialog appears, and the tag, text and presenter keep their
                    // previous date.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getText(R.string.birthday_date_error_title));
                    builder.setMessage(getText(R.string.birthday_error_message));
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog helpBuilder = builder.create();
                    helpBuilder.show();

                } else {
                    // Without clear(), the time of day from getInstance would stay in the computed
                    // instant.
                    Calendar utcDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    utcDate.clear();
                    utcDate.set(year, monthOfYear, dayOfMonth);
                    Date birthDate = utcDate.getTime();
                    mBirthday.setTag(birthDate);
                    presenter.setBirthdayDate(birthDate);
                    SimpleDateFormat dateFormat = Utils.getDateFormat();
                    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String reportDate = dateFormat.format(birthDate);
                    mBirthday.setText(reportDate);
                }
            }
        }
    };

    private final View.OnClickListener countryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Replaces this fragment with the country list and keeps it on the back stack. On
            // return the view is rebuilt, and onActivityCreated shows the presenter's country.
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container,
                            new CountrySelectionFragment(), CountrySelectionFragment.class.getSimpleName())
                    .addToBackStack(null)
                    .commit();
        }
    };

    private final View.OnClickListener cityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The city list needs a country id, taken from the country tag. With an empty tag, an
            // error dialog is shown instead.
            if (!TextUtils.isEmpty(mCountry.getTag().toString())) {
                Bundle args = new Bundle();
                args.putString(EXTRA_COUNTRY_ID, mCountry.getTag().toString());
                CitySelectionFragment city = new CitySelectionFragment();
                city.setArguments(args);
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container,
                                city, city.getClass().getSimpleName())
                        .addToBackStack(null)
                        .commit();
            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getText(R.string.error_title));
                builder.setMessage(getText(R.string.select_city_without_country_error));
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog helpBuilder = builder.create();
                helpBuilder.show();
            }


        }
    };


    @Override
    public void onDestroyView() {
        // Loader 1 ends with the view, because onLoadFinished writes into these views.
        getLoaderManager().destroyLoader(1);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        getLoaderManager().destroyLoader(1);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go to the dispatcher, which calls dispatchTakePictureIntent if CAMERA
        // was granted.
        EditProfileFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    private void updateProfile() {
        // Proceeds only when every form field validates; otherwise the error handler toasts each
        // failure and nothing is sent.
        if (FORM.isValid()) {
            String firstName = mFirstName.getText().toString();
            String lastName = mLastName.getText().toString();
            String nickname = mNickname.getText().toString();
            Country country = presenter.getSelectedCountry();
            City city = presenter.getSelectedCity();
            // Only the first character of the selected gender item is sent; an item "Xyz" sends
            // "X".
            String gender = mGender.getSelectedItem().toString().substring(0, 1);
            String email = mEmail.getText().toString();
            // countryApiId comes from the view tag, or null when the tag is empty, and countryId
            // prefers the presenter's selection. The country URI extra is set only when both are
            // non-null. For example, a presenter country with an empty tag removes the extra.
            String countryApiId;
            if (TextUtils.isEmpty(mCountry.getTag().toString())) {
                countryApiId = null;
            } else {
                countryApiId = mCountry.getTag().toString();
            }
            String countryId;
            if (country == null) {
                countryId = countryApiId;
            } else {
                countryId = country.getId();
            }

            if (countryId != null && countryApiId != null) {
                Uri country_uri = CountryPersistenceContract.CountryEntry.buildUriWithCountryApiId(countryId);
                getActivity().getIntent().putExtra("com.melleto.gibike.EXTRA_COUNTRY_URI", country_uri);
            } else {
                getActivity().getIntent().removeExtra("com.melleto.gibike.EXTRA_COUNTRY_URI");
            }
            // Cities follow the same rule as countries for the city URI extra.
            String cityApiId;
            if (TextUtils.isEmpty(mCity.getTag().toString())) {
                cityApiId = null;
            } else {
                cityApiId = mCity.getTag().toString();
            }
            String cityId;
            if (city == null) {
                cityId = cityApiId;
            } else {
                cityId = city.getId();
            }

            if (cityId != null && cityApiId != null) {
                Uri city_uri = CityPersistenceContract.CityEntry.buildUriWithCityApiId(cityId);
                getActivity().getIntent().putExtra("com.melleto.gibike.EXTRA_CITY_URI", city_uri);
            } else {
                getActivity().getIntent().removeExtra("com.melleto.gibike.EXTRA_CITY_URI");
            }

            // The tagged Date is formatted in UTC with the update format; with no tag, null is
            // sent.
            Date date = (Date) mBirthday.getTag();
            String birthDay;
            SimpleDateFormat dateFormat = Utils.getDateFormatForUpdateProfile();
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            if (date != null) {
                birthDay = dateFormat.format(date.getTime());
            } else {
                birthDay = null;
            }
            // A photo is sent only when it is flagged as changed. The value starts as the stored
            // base64 from the tag and is replaced by the newly cropped image, encoded from its
            // URI, when one exists. An unchanged photo is sent as null.
            String baseProfile = null;
            if (presenter.isProfilePhotoChanged()) {
                if (profileImageView.getTag() != null) {
                    baseProfile = profileImageView.getTag().toString();
                } else {
                    baseProfile = null;
                }
                if (profileUri != null) {
                    Bitmap bitmap = getBitmapFromUri(profileUri);
                    baseProfile = Utils.buildBaseDataUri(bitmap);
                }
            }
            String baseCover = null;
            if (presenter.isCoverPhotoChanged()) {
                if (coverImageView.getTag() != null) {
                    baseCover = coverImageView.getTag().toString();
                } else {
                    baseCover = null;
                }
                if (coverUri != null) {
                    Bitmap bitmap = getBitmapFromUri(coverUri);
                    baseCover = Utils.buildBaseDataUri(bitmap);
                }
            }
            // Read after the country and city extras were updated above, so the user URI and the
            // extras passed to the presenter reflect the new choices.
            Bundle extras = getActivity().getIntent().getExtras();
            Uri userUri = UserProfileUriBuilder.userProfileFromBundleWithCityAndCountry(extras, getActivity());
            presenter.updateProfile(firstName, lastName, nickname, gender, email, baseProfile, birthDay, countryId, cityId, country, city, userUri, baseCover, getActivity().getIntent().getExtras());

        }
    }

    private void showFormError(String fieldValidationException) {
        Toast.makeText(getActivity(), fieldValidationException, Toast.LENGTH_SHORT).show();
    }
}
