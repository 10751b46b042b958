package app.services;

import providers.ServiceProvider;

import servicefactory.ServiceFactory;

public class ServiceLocator implements ServiceProvider {

	public ServiceLocator() {
		// The constructor creates a ServiceCache and keeps no reference to it.
		new ServiceCache();
	}

	@Override
	public final <T> T provide(Class<T> holder) {
		return ServiceFactory.create(holder);
	}

	@Override
	public final <T> T extract(Object o) {
		// The argument must be a ServiceWrapper, or the cast throws ClassCastException.
		return (T) ((ServiceWrapper) o).unwrap();
	}
}
