package ish.oncourse.di;

import ish.oncourse.entity.services.ContactService;
import ish.oncourse.entity.services.SessionService;
import ish.oncourse.entity.services.StudentConcessionService;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

/**
 * The Guice module of the client. Its injector injects the services of the entities into every record of a context
 * (see ContextManager): each service is one instance shared by all records.
 */
public class AngelClientModule extends AbstractModule {

	@Override
	protected void configure() {
		// Each service is a singleton for the injector, so it holds no record of its own: every
		// method is passed the record it works on.
		bind(ContactService.class).in(Singleton.class);
		bind(SessionService.class).in(Singleton.class);
		bind(StudentConcessionService.class).in(Singleton.class);
	}
}
