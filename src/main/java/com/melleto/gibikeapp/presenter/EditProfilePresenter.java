/*
 * Backs the edit-profile screen. It remembers the user's picks (country, city, birthday, gender)
 * and change flags, looks up cities and countries through the interactors, and submits profile
 * updates. Every remote call reads the session token from SharedPreferences under one fixed key,
 * falling back to an empty string when none is saved. updateProfile checks image sizes and then
 * hands the request to ProfileInteractor with this presenter as the callback. That interactor then
 * drives onProgress, onSuccess or onError, which update the injected EditProfileView and, on
 * success, close the activity with a result bundle.
 */
package com.melleto.gibikeapp.presenter;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.dependencyInjection.scope.ActivityScope;
import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.model.data.city.CityRepository;
import com.melleto.gibikeapp.model.data.country.CountryRepository;
import com.melleto.gibikeapp.model.data.user.UserRepository;
import com.melleto.gibikeapp.model.entities.businessModels.location.City;
import com.melleto.gibikeapp.model.entities.businessModels.location.Country;
import com.melleto.gibikeapp.model.entities.transactionEntities.UserResponse;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.request.UserProfileRequest;
import com.melleto.gibikeapp.presenter.callback.GenericCallback;
import com.melleto.gibikeapp.presenter.callback.OnCityFinishListener;
import com.melleto.gibikeapp.presenter.callback.OnCountriesFinishListener;
import com.melleto.gibikeapp.presenter.interactor.CityInteractor;
import com.melleto.gibikeapp.presenter.interactor.CountryInteractor;
import com.melleto.gibikeapp.presenter.interactor.GiBikeProfileInteractor;
import com.melleto.gibikeapp.presenter.interactor.ProfileInteractor;
import com.melleto.gibikeapp.view.viewInterfaces.EditProfileView;

import java.util.Date;

import javax.inject.Inject;

@ActivityScope
public class EditProfilePresenter implements Presenter, GenericCallback<UserResponse, String, String> {

    private final EditProfileView view;
    private final SharedPreferences preferences;
    private final GiBikeApiService service;
    private final CityInteractor cityInteractor;
    private final CountryInteractor countryInteractor;
    private final UserRepository userRepository;
    private final CountryRepository countryRepository;
    private final CityRepository cityRepository;
    /**
     * Unlike the other collaborators this one is created here rather than injected, so each
     * presenter has its own ProfileInteractor.
     */
    private ProfileInteractor profileInteractor = new ProfileInteractor();
    private GiBikeProfileInteractor giBikeProfileInteractor;

    private Country selectedCountry;
    private City selectedCity;
    /**
     * Holds the bundle from the last accepted updateProfile call; onSuccess hands it to
     * finishActivity.
     */
    private Bundle editProfileActivityData;
    /**
     * Starts at -1 and keeps that value until setGenderSelection is called.
     */
    private int genderSelection = -1;
    private Date birthdayDate;
    /**
     * Set to true by setSelectedCity and setSelectedCountry; the birthday and gender setters leave
     * it unchanged, so other field changes must be reported through setFormChanged.
     */
    private boolean formChanged = false;
    /**
     * Cached token for the two city lookups; it stays null until the first of them runs.
     */
    private String token;
    private boolean profilePhotoChanged = false;
    private boolean coverPhotoChanged = false;
    /**
     * Email submitted in the last accepted updateProfile call, compared with the server's reply in
     * onSuccess.
     */
    private String emailSent = null;

    @Inject
    public EditProfilePresenter(
            EditProfileView view,
            SharedPreferences preferences,
            GiBikeApiService service,
            CityInteractor cityInteractor,
            CountryInteractor countryInteractor,
            GiBikeProfileInteractor giBikeProfileInteractor,
            UserRepository userRepository,
            CountryRepository countryRepository,
            CityRepository cityRepository) {
        this.view = view;
        this.preferences = preferences;
        this.service = service;
        this.cityInteractor = cityInteractor;
        this.countryInteractor = countryInteractor;
        this.giBikeProfileInteractor = giBikeProfileInteractor;
        this.userRepository = userRepository;
        this.countryRepository = countryRepository;
        this.cityRepository = cityRepository;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Unlike the callback methods below, these two skip the view when it is null.
     */
    public void showProgress() {

        if (view != null) {
            view.showProgress();
        }

    }

    public void hideProgress() {

        if (view != null) {
            view.hideProgress();
        }

    }

    public boolean isFormChanged() {
        return formChanged;
    }

    public void setFormChanged(boolean formChanged) {
        this.formChanged = formChanged;
    }

    public boolean isProfilePhotoChanged() {
        return profilePhotoChanged;
    }

    public void setProfilePhotoChanged(boolean profilePhotoChagned) {
        this.profilePhotoChanged = profilePhotoChagned;
    }

    public boolean isCoverPhotoChanged() {
        return coverPhotoChanged;
    }

    public void setCoverPhotoChanged(boolean coverPhotoChagned) {
        this.coverPhotoChanged = coverPhotoChagned;
    }

    public void listCities(CharSequence str, String countryCode, OnCityFinishListener finishListener) {
        // Reads the token only on the first city lookup and reuses it for the life of this
        // presenter; listCountry and updateProfile read the preference again on every call
        // instead.
        if (token == null) {
            token = preferences.getString("com.santext.gibike.LATEST_TOKEN", "");
        }
        cityInteractor.queryCity(service, token, countryCode, str, finishListener);
    }

    public void listAllCities(String countryCode, OnCityFinishListener finishListener) {
        if (token == null) {
            token = preferences.getString("com.santext.gibike.LATEST_TOKEN", "");
        }
        cityInteractor.listAllCities(service, token, countryCode, finishListener);
    }


    /**
     * This local token shadows the cached field, which this method neither reads nor fills.
     */
    public void listCountry(OnCountriesFinishListener listener, String str) {
        String token = preferences.getString("com.santext.gibike.LATEST_TOKEN", "");
        countryInteractor.querySpecificCountry(service, token, str, listener);
    }

    public void setSelectedCity(City location) {
        this.selectedCity = location;
        formChanged = true;
    }

    public void setSelectedCountry(Country country) {
        this.selectedCountry = country;
        formChanged = true;
    }

    public void setBirthdayDate(Date date) {
        this.birthdayDate = date;
    }

    public int getGenderSelection() {
        return genderSelection;
    }

    public void setGenderSelection(int genderSelection) {
        this.genderSelection = genderSelection;
    }

    public Date getBirthdayDate() {
        return birthdayDate;
    }

    public City getSelectedCity() {
        return this.selectedCity;
    }

    public Country getSelectedCountry() {
        return this.selectedCountry;
    }

    /**
     * Image strings are measured by their length through Utils.bytesToMeg and checked in order:
     * cover above 2, then profile image above 2, then their sum above 5. Only the first failing
     * check is reported through onError, and nothing is sent. For example, a cover measuring 1 and
     * an image measuring 3 pass the first check and stop at the second with the image-size
     * message. A null image counts as 0.
     */
    public void updateProfile(String firstname, String lastname, String nickname, String gender, String email,
                              String userImage, String birthday, String countryId, String cityId, Country mcountry,
                              City mcity, Uri bikeImageURI, String coverImage, Bundle bundle) {

        //check image size
        long imageSize = 0;
        long coverImageSize = 0;

        if (userImage != null) {
            imageSize = Utils.bytesToMeg(userImage.length());
        }
        if (coverImage != null) {
            coverImageSize = Utils.bytesToMeg(coverImage.length());
        }


        if (coverImageSize > 2) {
            onError(view.getContext().getString(R.string.cover_size_error_message));
        } else {
            if (imageSize > 2) {
                onError(view.getContext().getString(R.string.image_size_error_message));
            } else {
                if (coverImageSize + imageSize > 5) {
                    onError(view.getContext().getString(R.string.profile_cover_image_size_error_message));
                } else {
                    // Stored only once the size checks pass, so a rejected call leaves the
                    // previous bundle and email in place.
                    this.editProfileActivityData = bundle;
                    emailSent = email;
                    UserProfileRequest.UserRequest userRequest = new UserProfileRequest.UserRequest(
                            firstname, lastname, email, nickname, gender, coverImage, userImage,
                            countryId, cityId, birthday);
                    // The token is read fresh here, not taken from the cached field.
                    String prefToken = preferences.getString("com.santext.gibike.LATEST_TOKEN", "");
                    profileInteractor.updateProfileInteractor(prefToken, userRequest,
                            mcountry, mcity, service, bikeImageURI, this, view.getContext(),
                            userRepository, countryRepository, cityRepository);
                }
            }
        }

    }

    /**
     * A null bundle is replaced with an empty one, so the activity always finishes with a result
     * bundle.
     */
    @Override
    public void onSuccess(UserResponse userResponse) {
        view.hideProgress();
        if (editProfileActivityData == null) {
            editProfileActivityData = new Bundle();
        }
        // The email-changed flag is set only when both a response and a sent email exist and the
        // returned email differs from the one submitted.
        if (userResponse != null && emailSent != null && !userResponse.getEmail().equals(emailSent)) {
            editProfileActivityData.putBoolean("EXTRA_CHANGED_USER_EMAIL", true);
        }
        view.finishActivity(editProfileActivityData);
    }

    @Override
    public void onProgress(String s) {
        view.showProgress();
    }

    @Override
    public void onError(String s) {
        view.hideProgress();
        view.showError(s);
    }

    /**
     * Only the profile image is size-checked, against the same limit of 2, and a failure reuses
     * the combined profile-and-cover message. When the check passes, the update is started first
     * and progress is shown afterwards; this presenter is not among the arguments passed to the
     * interactor.
     */
    public void updateGiBikeProfile(String nickName, String profile, String serial, Uri photo) {
        String token = preferences.getString("com.santext.gibike.LATEST_TOKEN", "");

        //check image size
        long imageSize = 0;

        if (profile != null) {
            imageSize = Utils.bytesToMeg(profile.length());
        }
        if (imageSize > 2) {
            onError(view.getContext().getString(R.string.profile_cover_image_size_error_message));
        } else {
            giBikeProfileInteractor.updateGiBikeProfile(nickName, profile, token, serial, photo, view.getContext());
            view.showProgress();
        }


    }
}
