/*
 * Defines a serializable unit of background work; execute receives the context, a Bundle of
 * inputs, and both network services.
 */
package com.melleto.gibikeapp.model.tasks;

import android.content.Context;
import android.os.Bundle;

import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.GoogleService;

import java.io.Serializable;

public interface Task extends Serializable, TaskConstant {
    void execute(Context context, Bundle extra, GiBikeApiService apiService, GoogleService googleService);
}
