package com.cymelia.docushare.pipeline.restlet;

import com.google.inject.Inject;

import java.util.Calendar;
import java.util.Date;

import org.restlet.Response;
import org.restlet.data.CacheDirective;
import org.restlet.data.Method;
import org.restlet.representation.Representation;

/**
 * Component that manages the cache expiration and how that is provided by the
 * pipeline.  This class specifies how completely the results of the pipeline
 * or repository should be cached.  While typically the template for each step
 * of the pipeline includes these hints, it is completely valid to have
 * straight pass-through steps that have nothing to say about caching and this
 * should not cause the whole pipeline to be cached.  Thus, a key
 * characteristic of this calculation is that when a cached item is presented
 * to the pipeline, that fact is tracked as a pass-through even though it was
 * previously different resolved as cachable.
 *
 */
public class BaseCacheStatus implements CacheStatus {
	@Inject
	private CacheControlHeaderParser cacheControlHeaderParser;
	
	/**
	 * The calendar that starts out one year from now and is adjusted to
	 * manage the expiration date of the resulting data.  This calendar is
	 * adjusted backwards to be the earliest of any of the related calendar
	 * settings.
	 */
	private final Calendar expirationCalendar;
	
	/**
	 * The maximum age before the underlying data expires or null if none has
	 * been provided yet.  When a non-null value is provided, it will be used
	 * as the basis for any clients that use the cacheControlMaxAge header.  In
	 * this way, the value is the minimum of all values provided.
	 */
	private Integer maxAge = null;
	
	/**
	 * True if the underlying data and thus item as a whole can be cached or
	 * false otherwise. The initial default state of this field is true meaning
	 * that just calling the pass-through operations will NOT result in
	 * non-cachable items.
	 * 
	 * A cacheable item should have a contract to provide a maximum age,
	 * Cache-Control information and/or an expiration date.
	 */
	private boolean cacheable = true;
	
	/**
	 * Simple constructor that initializes the calendar to one year from now.
	 */
	public BaseCacheStatus() {
		this.expirationCalendar = Calendar.getInstance();
		/* Set initial value to next year.  Hopefully the underlying record will
		 * come up soon after us with earlier items.  This is a bit of a
		 * semi-infinite approach, but it should get the date properly set.
		 */
		this.expirationCalendar.add(Calendar.YEAR, 1);
	}
	
	public boolean isCacheable() {
		return(this.cacheable);
	}
	
	public Date getExpirationDate() {
		return(this.expirationCalendar.getTime());
	}
	
	public int getMaxAge() {
		if (!isCacheable()) {
			return(-1);
		} else if (this.maxAge == null) {
			return(0);
		} else {
			return(this.maxAge);
		}
	}
	
	/**
	 * Add an add'l REST call to the state.
	 * 
	 * @param method
	 * @param stuple
	 */
	public void addRestCall(Method method, Stuple stuple) {
		// Once the state is non-cacheable, it stays non-cacheable, and every later call is
		// ignored.
		if (!this.cacheable) {
			return;
		}
		
		if (method.equals(Method.GET)) {
			CacheDirective c = stuple.cacheControl;
			if (c != null) {
				// A Cache-Control directive takes precedence over the Stuple's own maxAge, and
				// maxAge takes precedence over the representation's expiration date.
				updateMaxAge(this.cacheControlHeaderParser.parseCacheControlMaxAge(c));
			} else if (stuple.maxAge != -1) {
				updateMaxAge(stuple.maxAge);
			} else {
				addRestCall(stuple.representation);
			}
		} else if (method.equals(Method.OPTIONS)) {
			/* nop */
		} else {
			// Any method other than GET or OPTIONS has side effects. Passing -1 sets maxAge to at
			// most -1 and moves the expiration one second before now.
			updateMaxAge(-1);
		}
	}
	
	
	/**
	 * Add an add'l REST call to the state.
	 * 
	 * @param method
	 * @param response
	 * @param representation
	 */
	public void addRestCall(Method method, Response response, Representation representation) {
		if (!this.cacheable) {
			return;
		}
		
		if (method.equals(Method.GET)) {
			// Only a max-age directive is considered, and when none is present the code falls back
			// to the representation's expiration date.
			CacheDirective c = this.cacheControlHeaderParser.getCacheControl(response);
			if (c != null) {
				updateMaxAge(this.cacheControlHeaderParser.parseCacheControlMaxAge(c));
			} else {
				addRestCall(representation);
			}
		} else if (method.equals(Method.OPTIONS)) {
			/* nop */
		} else {
			updateMaxAge(-1);
		}
	}

	/**
	 * Add an add'l CacheStatus to the overall state.
	 * 
	 * @param change
	 */
	public void addStatus(CacheStatus change) {
		if (!this.cacheable) {
			return;
		} else if (change == null) {
			return;
		} else if (!change.isCacheable()) {
			// A non-cacheable part makes the whole result non-cacheable and sets its expiration to
			// now.
			this.cacheable = false;
			this.expirationCalendar.setTimeInMillis(System.currentTimeMillis());
		} else {
			Date newExpiration = change.getExpirationDate();
			// The expiration date only ever moves earlier, so the result is the minimum over all
			// parts.
			if (newExpiration.getTime() < this.expirationCalendar.getTimeInMillis()) {
				this.expirationCalendar.setTime(newExpiration);
			}
		}
	}

	/**
	 * Add an add'l Representation to the state.
	 * 
	 * @param representation
	 */
	private void addRestCall(Representation representation) {
		if (!this.cacheable) {
			return;
		} else if (representation == null) {
			return;
		}
		Date expiration = representation.getExpirationDate();
		// A representation with no expiration date is treated as uncacheable.
		if (expiration == null) {
			this.cacheable = false;
			this.expirationCalendar.setTimeInMillis(System.currentTimeMillis());
		} else if (expiration.getTime() < this.expirationCalendar.getTimeInMillis()) {
			this.expirationCalendar.setTime(expiration);
		}
	}

	@Override
	public void updateExpirationDate(Date newExpirationDate) {
		if (!this.cacheable) {
			return;
		} else if (newExpirationDate.getTime() < this.expirationCalendar.getTimeInMillis()) {
			this.expirationCalendar.setTime(newExpirationDate);
		}
	}

	@Override
	public void updateMaxAge(int max_age) {
		if (!this.cacheable) {
			return;
		} else if (this.maxAge == null) {
			this.maxAge = max_age;
		} else if (max_age < this.maxAge) {
			this.maxAge = max_age;
		}
		// These values are whole seconds held in an int. Epoch seconds fit in an int until 2038.
		int currentExpiration = (int)(this.expirationCalendar.getTimeInMillis() / 1000);
		int now = (int)(System.currentTimeMillis() / 1000);
		// For example, if now is 1000 s and max_age is 60, the expiration becomes 1060 s, but only
		// if that is earlier than the current expiration.
		int maybeExpiration = now + max_age;
		if (maybeExpiration < currentExpiration) {
			this.expirationCalendar.setTimeInMillis(1000 * (long)maybeExpiration);
		}
	}
}
