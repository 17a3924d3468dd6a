/*
 * Empty interface for the route screen; it declares no methods.
 */
package com.melleto.gibikeapp.view.viewInterfaces;

public interface RouteView {

}
