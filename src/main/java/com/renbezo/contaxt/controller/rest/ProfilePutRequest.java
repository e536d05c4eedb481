/*
 * Uploads the user's profile with a PUT to my/profile. A single ProfileWrapper body carries the
 * Profile and, when a bitmap is supplied, the string that ImageController.encodeTobase64 produces
 * from it as the avatar.
 */
package com.renbezo.contaxt.controller.rest;

import android.graphics.Bitmap;

import com.renbezo.contaxt.controller.ImageController;
import com.renbezo.contaxt.model.Profile;
import com.renbezo.contaxt.model.wrapper.ProfileWrapper;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Rest api wrapper for <code>PUT my/profile</code>
 */
public class ProfilePutRequest extends BaseRequest<Void> {

    private ProfileWrapper profileWrapper;

    public ProfilePutRequest(Profile profile, Bitmap bitmap) {
        super(null);
        profileWrapper = new ProfileWrapper();
        profileWrapper.setProfile(profile);
        // Without a bitmap the avatar is left unset and only the profile is wrapped.
        if (bitmap != null) {
            profileWrapper.setAvatar(ImageController.encodeTobase64(bitmap));
        }
    }

    /**
     * Encoding is done in the constructor, so this method only sends the prepared wrapper; the
     * Void response body is null.
     */
    @Override public Void loadDataFromNetwork() throws Exception {
        HttpEntity<ProfileWrapper> requestEntity = new HttpEntity<>(profileWrapper, getHttpHeaders());
        ResponseEntity<Void> response =
                getRestTemplate().exchange(getResourceUrl(), HttpMethod.PUT, requestEntity, Void.class);
        return response.getBody();
    }

    @Override
    String getResourcePath() {
        return "my/profile";
    }
}
