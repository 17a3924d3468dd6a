/*
 * Empty interface for dashboard interactors; it declares no methods.
 */
package com.melleto.gibikeapp.presenter.interactor;

public interface DashboardInteractor {
}
