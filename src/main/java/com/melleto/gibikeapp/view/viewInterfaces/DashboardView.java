package com.melleto.gibikeapp.view.viewInterfaces;

/**
 * Dashboard view.
 */
public interface DashboardView {

}
