/*
 * Exposes the read-only properties and methods of CalendarProxy to JavaScript through binding
 * objects that are built lazily and then cached. The constructor fills the inherited bindings map
 * with null placeholders for each name. getBinding builds the matching KrollDynamicProperty or
 * KrollMethod on the first lookup and stores it in that map, so later lookups reuse it. Each
 * binding converts JavaScript arguments into Java types with KrollConverter, records them on the
 * invocation, calls the CalendarProxy, and converts the Java result back with convertNative.
 */
package ti.modules.titanium.android.calendar;

import java.util.Date;

import org.appcelerator.kroll.KrollArgument;
import org.appcelerator.kroll.KrollConverter;
import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollDynamicProperty;
import org.appcelerator.kroll.KrollInvocation;
import org.appcelerator.kroll.KrollMethod;
import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.KrollProxyBindingGen;
import org.appcelerator.kroll.util.KrollBindingUtils;
import org.appcelerator.titanium.TiContext;
import org.appcelerator.titanium.kroll.KrollBridge;
import org.appcelerator.titanium.util.Log;

public class CalendarProxyBindingGen extends KrollProxyBindingGen {

	private static final String TAG = "CalendarProxyBindingGen";

	/**
	 * Both API names are the same string, so getAPIName and getShortAPIName return identical
	 * values.
	 */
	private static final String SHORT_API_NAME = "Calendar";
	private static final String FULL_API_NAME = "Calendar";

	/**
	 * Returned by this binding's own getId; it is separate from the proxy's getId that the id
	 * property and getId method expose to JavaScript.
	 */
	private static final String ID = "ti.modules.titanium.android.calendar.CalendarProxy";

	// Properties
	private static final String DYNPROP_id = "id";
	/**
	 * Each property name is a key in the bindings map and is also matched by equals in getBinding,
	 * so a rename must keep both uses in step.
	 */
	private static final String DYNPROP_selected = "selected";
	private static final String DYNPROP_hidden = "hidden";
	private static final String DYNPROP_name = "name";
	
	// Methods
	private static final String METHOD_getEventsInYear = "getEventsInYear";
	/**
	 * Method names double as map keys and as the JavaScript-visible method names, and are also
	 * passed to the KrollMethod constructors.
	 */
	private static final String METHOD_getEventsBetweenDates = "getEventsBetweenDates";
	private static final String METHOD_createEvent = "createEvent";
	private static final String METHOD_getEventById = "getEventById";
	private static final String METHOD_getHidden = "getHidden";
	private static final String METHOD_getName = "getName";
	private static final String METHOD_getSelected = "getSelected";
	private static final String METHOD_getEventsInDate = "getEventsInDate";
	private static final String METHOD_getEventsInMonth = "getEventsInMonth";
	private static final String METHOD_getId = "getId";

	/**
	 * Registering every name with a null value lists the supported names before any binding object
	 * exists; getBinding treats a null value as not yet built and replaces it on first use.
	 */
	public CalendarProxyBindingGen() {
		super();

		bindings.put(DYNPROP_id, null);
		bindings.put(DYNPROP_selected, null);
		bindings.put(DYNPROP_hidden, null);
		bindings.put(DYNPROP_name, null);
		bindings.put(METHOD_getEventsInYear, null);
		bindings.put(METHOD_getEventsBetweenDates, null);
		bindings.put(METHOD_createEvent, null);
		bindings.put(METHOD_getEventById, null);
		bindings.put(METHOD_getHidden, null);
		bindings.put(METHOD_getName, null);
		bindings.put(METHOD_getSelected, null);
		bindings.put(METHOD_getEventsInDate, null);
		bindings.put(METHOD_getEventsInMonth, null);
		bindings.put(METHOD_getId, null);
	}

	/**
	 * Nothing here depends on a particular bridge or proxy, so no per-context binding work is
	 * done.
	 */
	public void bindContextSpecific(KrollBridge bridge, KrollProxy proxy) {
	}

	/**
	 * Looks up the cache first; only a null result leads to construction. For example, the first
	 * lookup of "name" builds binding3, stores it under "name" and returns it, and a second lookup
	 * returns that same object straight from the map.
	 */
	public Object getBinding(String name) {
		Object binding = bindings.get(name);
		if (binding == null) {

			if (name.equals(DYNPROP_id)) {
				// The getter calls the proxy's getId on every read, so the JavaScript value
				// follows the proxy's current state rather than a copy taken when the binding was
				// built.
				KrollDynamicProperty binding0 = new KrollDynamicProperty(DYNPROP_id, true, false, false) {
					public Object dynamicGet(KrollInvocation __invocation) {
						KrollConverter __getId_converter = KrollConverter.getInstance();

						String __retVal = ((CalendarProxy) __invocation.getProxy()).getId();

						return __getId_converter.convertNative(__invocation, __retVal);
					}

					// Assignments from JavaScript are dropped with only a warning; the value is
					// never stored, so id stays read-only.
					public void dynamicSet(KrollInvocation __invocation, Object __value) {
						Log.w("CalendarProxyBindingGen", "Property Calendar.id isn't writable");
					}
				};
				// Both converter directions use the shared KrollConverter instance, the same one
				// the getter uses.
				binding0.setJavascriptConverter(KrollConverter.getInstance());
				binding0.setNativeConverter(KrollConverter.getInstance());

				bindings.put(DYNPROP_id, binding0);
				binding = binding0;
			} else if (name.equals(DYNPROP_selected)) {
				KrollDynamicProperty binding1 = new KrollDynamicProperty(DYNPROP_selected, true, false, false) {
					public Object dynamicGet(KrollInvocation __invocation) {
						KrollConverter __getSelected_converter = KrollConverter.getInstance();

						// Reads the same proxy getter as the getSelected method binding, so the
						// property and the method always agree.
						boolean __retVal = ((CalendarProxy) __invocation.getProxy()).getSelected();

						return __getSelected_converter.convertNative(__invocation, __retVal);
					}

					// As with id, writes to selected are logged and discarded.
					public void dynamicSet(KrollInvocation __invocation, Object __value) {
						Log.w("CalendarProxyBindingGen", "Property Calendar.selected isn't writable");
					}
				};
				binding1.setJavascriptConverter(KrollConverter.getInstance());
				binding1.setNativeConverter(KrollConverter.getInstance());

				bindings.put(DYNPROP_selected, binding1);
				binding = binding1;
			} else if (name.equals(DYNPROP_hidden)) {
				KrollDynamicProperty binding2 = new KrollDynamicProperty(DYNPROP_hidden, true, false, false) {
					public Object dynamicGet(KrollInvocation __invocation) {
						KrollConverter __getHidden_converter = KrollConverter.getInstance();

						// Shares the proxy call with the getHidden method binding further down.
						boolean __retVal = ((CalendarProxy) __invocation.getProxy()).getHidden();

						return __getHidden_converter.convertNative(__invocation, __retVal);
					}

					public void dynamicSet(KrollInvocation __invocation, Object __value) {
						Log.w("CalendarProxyBindingGen", "Property Calendar.hidden isn't writable");
					}
				};
				binding2.setJavascriptConverter(KrollConverter.getInstance());
				binding2.setNativeConverter(KrollConverter.getInstance());

				bindings.put(DYNPROP_hidden, binding2);
				binding = binding2;
			} else if (name.equals(DYNPROP_name)) {
				KrollDynamicProperty binding3 = new KrollDynamicProperty(DYNPROP_name, true, false, false) {
					public Object dynamicGet(KrollInvocation __invocation) {
						KrollConverter __getName_converter = KrollConverter.getInstance();

						// Shares the proxy call with the getName method binding.
						String __retVal = ((CalendarProxy) __invocation.getProxy()).getName();

						return __getName_converter.convertNative(__invocation, __retVal);
					}

					public void dynamicSet(KrollInvocation __invocation, Object __value) {
						Log.w("CalendarProxyBindingGen", "Property Calendar.name isn't writable");
					}
				};
				binding3.setJavascriptConverter(KrollConverter.getInstance());
				binding3.setNativeConverter(KrollConverter.getInstance());

				bindings.put(DYNPROP_name, binding3);
				binding = binding3;
			} else if (name.equals(METHOD_getEventsInYear)) {
				KrollMethod binding4 = new KrollMethod(METHOD_getEventsInYear) {
					public Object invoke(KrollInvocation __invocation, Object[] __args) throws Exception {
						// Checks the argument count before __args[0] is read, so a call that
						// passes no year fails here rather than with an array index error.
						KrollBindingUtils.assertRequiredArgs(__args, 1, "getEventsInYear");

						KrollConverter __getEventsInYear_converter = KrollConverter.getInstance();

						KrollArgument __year_argument = new KrollArgument("year");
						__year_argument.setOptional(false);
						// convertJavascript returns an Object that is cast to Integer and unboxed;
						// if the converter yields null, intValue throws a NullPointerException
						// before the proxy is reached.
						int year = ((Integer)KrollConverter.getInstance().convertJavascript(__invocation, __args[0], Integer.class)).intValue();
						__year_argument.setValue(year);
						// The argument is added to the invocation before the proxy call, so the
						// invocation already holds its named arguments while getEventsInYear runs.
						__invocation.addArgument(__year_argument);

						// Every binding casts the invocation's proxy to CalendarProxy, so these
						// bindings work only for that proxy class, as getProxyClass states.
						EventProxy[] __retVal = ((CalendarProxy) __invocation.getProxy()).getEventsInYear(year);

						return __getEventsInYear_converter.convertNative(__invocation, __retVal);
					}
				};

				bindings.put(METHOD_getEventsInYear, binding4);
				binding = binding4;
			} else if (name.equals(METHOD_getEventsBetweenDates)) {
				KrollMethod binding5 = new KrollMethod(METHOD_getEventsBetweenDates) {
					public Object invoke(KrollInvocation __invocation, Object[] __args) throws Exception {
						// Two arguments are required because both positions are read; any further
						// arguments are ignored.
						KrollBindingUtils.assertRequiredArgs(__args, 2, "getEventsBetweenDates");

						KrollConverter __getEventsBetweenDates_converter = KrollConverter.getInstance();

						KrollArgument __date1_argument = new KrollArgument("date1");
						__date1_argument.setOptional(false);
						// A Date is not unboxed, so a null from the converter is passed through to
						// the proxy unchanged rather than failing here.
						Date date1 = (Date)KrollConverter.getInstance().convertJavascript(__invocation, __args[0], Date.class);
						__date1_argument.setValue(date1);
						__invocation.addArgument(__date1_argument);

						KrollArgument __date2_argument = new KrollArgument("date2");
						__date2_argument.setOptional(false);
						Date date2 = (Date)KrollConverter.getInstance().convertJavascript(__invocation, __args[1], Date.class);
						__date2_argument.setValue(date2);
						__invocation.addArgument(__date2_argument);

						// Arguments keep their positional order: the first JavaScript argument
						// becomes date1 and the second becomes date2.
						EventProxy[] __retVal = ((CalendarProxy) __invocation.getProxy()).getEventsBetweenDates(date1, date2);

						return __getEventsBetweenDates_converter.convertNative(__invocation, __retVal);
					}
				};

				bindings.put(METHOD_getEventsBetweenDates, binding5);
				binding = binding5;
			} else if (name.equals(METHOD_createEvent)) {
				KrollMethod binding6 = new KrollMethod(METHOD_createEvent) {
					public Object invoke(KrollInvocation __invocation, Object[] __args) throws Exception {
						KrollBindingUtils.assertRequiredArgs(__args, 1, "createEvent");

						KrollConverter __createEvent_converter = KrollConverter.getInstance();

						KrollArgument __data_argument = new KrollArgument("data");
						__data_argument.setOptional(false);
						// The first argument is converted to a KrollDict holding the event fields,
						// which the proxy receives whole.
						KrollDict data = (KrollDict)KrollConverter.getInstance().convertJavascript(__invocation, __args[0], KrollDict.class);
						__data_argument.setValue(data);
						__invocation.addArgument(__data_argument);

						// Returns a single EventProxy, unlike the query methods, which return
						// arrays.
						EventProxy __retVal = ((CalendarProxy) __invocation.getProxy()).createEvent(data);

						return __createEvent_converter.convertNative(__invocation, __retVal);
					}
				};

				bindings.put(METHOD_createEvent, binding6);
				binding = binding6;
			} else if (name.equals(METHOD_getEventById)) {
				KrollMethod binding7 = new KrollMethod(METHOD_getEventById) {
					public Object invoke(KrollInvocation __invocation, Object[] __args) throws Exception {
						KrollBindingUtils.assertRequiredArgs(__args, 1, "getEventById");

						KrollConverter __getEventById_converter = KrollConverter.getInstance();

						KrollArgument __id_argument = new KrollArgument("id");
						__id_argument.setOptional(false);
						// Same unboxing rule as year above: the id must convert to a non-null
						// Integer.
						int id = ((Integer)KrollConverter.getInstance().convertJavascript(__invocation, __args[0], Integer.class)).intValue();
						__id_argument.setValue(id);
						__invocation.addArgument(__id_argument);

						EventProxy __retVal = ((CalendarProxy) __invocation.getProxy()).getEventById(id);

						return __getEventById_converter.convertNative(__invocation, __retVal);
					}
				};

				bindings.put(METHOD_getEventById, binding7);
				binding = binding7;
			} else if (name.equals(METHOD_getHidden)) {
				KrollMethod binding8 = new KrollMethod(METHOD_getHidden) {
					public Object invoke(KrollInvocation __invocation, Object[] __args) throws Exception {
						// Takes no arguments and makes no count check, so any arguments passed
						// from JavaScript are ignored.
						KrollConverter __getHidden_converter = KrollConverter.getInstance();

						boolean __retVal = ((CalendarProxy) __invocation.getProxy()).getHidden();

						return __getHidden_converter.convertNative(__invocation, __retVal);
					}
				};

				bindings.put(METHOD_getHidden, binding8);
				binding = binding8;
			} else if (name.equals(METHOD_getName)) {
				KrollMethod binding9 = new KrollMethod(METHOD_getName) {
					public Object invoke(KrollInvocation __invocation, Object[] __args) throws Exception {
						KrollConverter __getName_converter = KrollConverter.getInstance();

						String __retVal = ((CalendarProxy) __invocation.getProxy()).getName();

						return __getName_converter.convertNative(__invocation, __retVal);
					}
				};

				bindings.put(METHOD_getName, binding9);
				binding = binding9;
			} else if (name.equals(METHOD_getSelected)) {
				KrollMethod binding10 = new KrollMethod(METHOD_getSelected) {
					public Object invoke(KrollInvocation __invocation, Object[] __args) throws Exception {
						KrollConverter __getSelected_converter = KrollConverter.getInstance();

						boolean __retVal = ((CalendarProxy) __invocation.getProxy()).getSelected();

						return __getSelected_converter.convertNative(__invocation, __retVal);
					}
				};

				bindings.put(METHOD_getSelected, binding10);
				binding = binding10;
			} else if (name.equals(METHOD_getEventsInDate)) {
				KrollMethod binding11 = new KrollMethod(METHOD_getEventsInDate) {
					public Object invoke(KrollInvocation __invocation, Object[] __args) throws Exception {
						// Three positions are read, so at least three arguments are required; a
						// JavaScript call with arguments (a, b, c) maps a to year, b to month and
						// c to day, and any fourth argument is ignored.
						KrollBindingUtils.assertRequiredArgs(__args, 3, "getEventsInDate");

						KrollConverter __getEventsInDate_converter = KrollConverter.getInstance();

						KrollArgument __year_argument = new KrollArgument("year");
						__year_argument.setOptional(false);
						int year = ((Integer)KrollConverter.getInstance().convertJavascript(__invocation, __args[0], Integer.class)).intValue();
						__year_argument.setValue(year);
						__invocation.addArgument(__year_argument);

						KrollArgument __month_argument = new KrollArgument("month");
						__month_argument.setOptional(false);
						// Month is passed to the proxy as converted, with no range check or offset
						// applied here.
						int month = ((Integer)KrollConverter.getInstance().convertJavascript(__invocation, __args[1], Integer.class)).intValue();
						__month_argument.setValue(month);
						__invocation.addArgument(__month_argument);

						KrollArgument __day_argument = new KrollArgument("day");
						__day_argument.setOptional(false);
						int day = ((Integer)KrollConverter.getInstance().convertJavascript(__invocation, __args[2], Integer.class)).intValue();
						__day_argument.setValue(day);
						__invocation.addArgument(__day_argument);

						// The three ints go to the proxy in the same year, month, day order in
						// which they were read.
						EventProxy[] __retVal = ((CalendarProxy) __invocation.getProxy()).getEventsInDate(year, month, day);

						return __getEventsInDate_converter.convertNative(__invocation, __retVal);
					}
				};

				bindings.put(METHOD_getEventsInDate, binding11);
				binding = binding11;
			} else if (name.equals(METHOD_getEventsInMonth)) {
				KrollMethod binding12 = new KrollMethod(METHOD_getEventsInMonth) {
					public Object invoke(KrollInvocation __invocation, Object[] __args) throws Exception {
						// Requires both year and month; day is not part of this query.
						KrollBindingUtils.assertRequiredArgs(__args, 2, "getEventsInMonth");

						KrollConverter __getEventsInMonth_converter = KrollConverter.getInstance();

						KrollArgument __year_argument = new KrollArgument("year");
						__year_argument.setOptional(false);
						int year = ((Integer)KrollConverter.getInstance().convertJavascript(__invocation, __args[0], Integer.class)).intValue();
						__year_argument.setValue(year);
						__invocation.addArgument(__year_argument);

						KrollArgument __month_argument = new KrollArgument("month");
						__month_argument.setOptional(false);
						int month = ((Integer)KrollConverter.getInstance().convertJavascript(__invocation, __args[1], Integer.class)).intValue();
						__month_argument.setValue(month);
						__invocation.addArgument(__month_argument);

						// Like the other range queries, the proxy returns an EventProxy array that
						// convertNative turns into a JavaScript value.
						EventProxy[] __retVal = ((CalendarProxy) __invocation.getProxy()).getEventsInMonth(year, month);

						return __getEventsInMonth_converter.convertNative(__invocation, __retVal);
					}
				};

				bindings.put(METHOD_getEventsInMonth, binding12);
				binding = binding12;
			} else if (name.equals(METHOD_getId)) {
				KrollMethod binding13 = new KrollMethod(METHOD_getId) {
					public Object invoke(KrollInvocation __invocation, Object[] __args) throws Exception {
						KrollConverter __getId_converter = KrollConverter.getInstance();

						// Reads the proxy's calendar id, not the ID constant returned by this
						// class's own getId.
						String __retVal = ((CalendarProxy) __invocation.getProxy()).getId();

						return __getId_converter.convertNative(__invocation, __retVal);
					}
				};

				bindings.put(METHOD_getId, binding13);
				binding = binding13;
			} else {
				// Names not handled here go to the superclass; that result is not stored in the
				// bindings map by this method.
				binding = super.getBinding(name);
			}
		}

		return binding;
	}

	/**
	 * Returns "Calendar", the same value as getShortAPIName.
	 */
	public String getAPIName() {
		return FULL_API_NAME;
	}
	public String getShortAPIName() {
		return SHORT_API_NAME;
	}
	public String getId() {
		return ID;
	}

	/**
	 * Returns null rather than a module, in line with isModule returning false.
	 */
	@Override
	public KrollModule newInstance(TiContext context) {
		return null;
	}
	@Override
	public Class<? extends KrollProxy> getProxyClass() {
		// Names the proxy type that each binding casts __invocation.getProxy() to.
		return CalendarProxy.class;
	}

	/**
	 * Marks these bindings as belonging to a proxy, not a module.
	 */
	public boolean isModule() {
		return false;
	}
}
