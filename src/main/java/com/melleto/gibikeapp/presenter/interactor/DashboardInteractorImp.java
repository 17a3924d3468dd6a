/*
 * Implements DashboardInteractor, which declares nothing, so this class adds no behaviour.
 */
package com.melleto.gibikeapp.presenter.interactor;

public class DashboardInteractorImp implements DashboardInteractor{
}
