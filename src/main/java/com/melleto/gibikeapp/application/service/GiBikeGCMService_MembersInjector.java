/*
 * Sets the six injected fields of the push-message service from Dagger providers. The constructor
 * stores one provider per dependency, and injectMembers calls get() on each and assigns the result
 * to the matching package-private field of the given service. The static inject methods do the
 * same for a single field, taking the provider as an argument instead of a stored one. The
 * service's onCreate relies on this happening before any message is handled.
 */
package com.melleto.gibikeapp.application.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.melleto.gibikeapp.model.data.user.UserRepository;
import com.melleto.gibikeapp.model.data.userserial.UserSerialRepository;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.squareup.otto.Bus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GiBikeGCMService_MembersInjector implements MembersInjector<GiBikeGCMService> {
	private final Provider<Context> contextProvider;
	private final Provider<GiBikeApiService> apiServiceProvider;
	private final Provider<SharedPreferences> preferencesProvider;
	private final Provider<Bus> busProvider;
	private final Provider<UserSerialRepository> userSerialRepositoryProvider;
	private final Provider<UserRepository> userRepositoryProvider;

	/**
	 * The null checks are Java assert statements, so they run only when assertions are enabled;
	 * otherwise a null provider is stored and fails later at get().
	 */
	public GiBikeGCMService_MembersInjector(Provider<Context> contextProvider,
	                                        Provider<GiBikeApiService> apiServiceProvider,
	                                        Provider<SharedPreferences> preferencesProvider,
	                                        Provider<Bus> busProvider, Provider<UserSerialRepository> userSerialRepositoryProvider,
	                                        Provider<UserRepository> userRepositoryProvider) {
		assert contextProvider != null;
		this.contextProvider = contextProvider;
		assert apiServiceProvider != null;
		this.apiServiceProvider = apiServiceProvider;
		assert preferencesProvider != null;
		this.preferencesProvider = preferencesProvider;
		assert busProvider != null;
		this.busProvider = busProvider;
		assert userSerialRepositoryProvider != null;
		this.userSerialRepositoryProvider = userSerialRepositoryProvider;
		assert userRepositoryProvider != null;
		this.userRepositoryProvider = userRepositoryProvider;
	}

	/**
	 * Static factory taking the providers in the same order as the constructor; all arguments go
	 * straight through to it.
	 */
	public static MembersInjector<GiBikeGCMService> create(Provider<Context> contextProvider, Provider<GiBikeApiService> apiServiceProvider,
	                                                       Provider<SharedPreferences> preferencesProvider,
	                                                       Provider<Bus> busProvider,
	                                                       Provider<UserSerialRepository> userSerialRepositoryProvider,
	                                                       Provider<UserRepository> userRepositoryProvider) {
		return new GiBikeGCMService_MembersInjector(contextProvider, apiServiceProvider,
				preferencesProvider, busProvider, userSerialRepositoryProvider, userRepositoryProvider);
	}

	/**
	 * A null instance throws before any provider is touched; otherwise the fields are assigned in
	 * this order, one get() call each, with no check of the returned values.
	 */
	@Override
	public void injectMembers(GiBikeGCMService instance) {
		if (instance == null) {
			throw new NullPointerException("Cannot inject members into a null reference");
		}
		instance.context = contextProvider.get();
		instance.apiService = apiServiceProvider.get();
		instance.preferences = preferencesProvider.get();
		instance.bus = busProvider.get();
		instance.userSerialRepository = userSerialRepositoryProvider.get();
		instance.userRepository = userRepositoryProvider.get();
	}

	/**
	 * Each static injector calls get() once on the given provider and writes one field; a null
	 * instance throws a NullPointerException on the field access.
	 */
	public static void injectContext(GiBikeGCMService instance, Provider<Context> contextProvider) {
		instance.context = contextProvider.get();
	}

	public static void injectApiService(GiBikeGCMService instance, Provider<GiBikeApiService> apiServiceProvider) {
		instance.apiService = apiServiceProvider.get();
	}

	public static void injectPreferences(GiBikeGCMService instance, Provider<SharedPreferences> preferencesProvider) {
		instance.preferences = preferencesProvider.get();
	}

	public static void injectBus(GiBikeGCMService instance, Provider<Bus> busProvider) {
		instance.bus = busProvider.get();
	}

	public static void injectUserSerialRepository(GiBikeGCMService instance,
	                                              Provider<UserSerialRepository> userSerialRepositoryProvider) {
		instance.userSerialRepository = userSerialRepositoryProvider.get();
	}

	public static void injectUserRepository(GiBikeGCMService instance, Provider<UserRepository> userRepositoryProvider) {
		instance.userRepository = userRepositoryProvider.get();
	}
}
