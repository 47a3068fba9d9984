import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs RapidAction in MicroEmulator headless, in this JVM, as the host does: the host loads the MIDlet through its own
 * class loader, so its objects are reached by reflection. The test keeps the clock: the MIDlet's timer is stopped and
 * step() runs its ActionTask once, then lets the host paint the current screen.
 */
final class Midlet {

	/**
	 * STAR, POUND and ZERO are the MIDP key codes of *, # and 0.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, STAR = 42, POUND = 35, ZERO = 48;

	private static Common host;

	final Object app;

	private Midlet(Object app) {
		this.app = app;
	}

	/** Starts a new RapidAction; the host's record stores stay as they are, as on a phone. */
	static Midlet start() throws Exception {
		if (host == null) {
			// The host is built once per JVM, from the Headless launcher's private emulator field.
			Field emulator = Headless.class.getDeclaredField("emulator");
			emulator.setAccessible(true);
			host = (Common) emulator.get(new Headless());
			// In-memory record stores and a 320x240 screen, the size the pixel checks assume.
			host.initParams(new ArrayList<Object>(Arrays.asList("--rms", "memory", "--quiet", "--resizableDevice", "320", "240", "RapidAction")),
					new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
		} else if (isRunning()) {
			// Stops the old instance's timer, so it can't tick alongside the new one.
			current().call("timer.cancel");
		}
		host.initMIDlet(true);
		Midlet midlet = current();
		// The new instance's timer is stopped too, so from here only step() advances the game.
		midlet.call("timer.cancel");
		// Lets the startup work already queued on the event thread finish.
		midlet.flush();
		return midlet;
	}

	/** Empties the host's record stores, as on a phone where the game was never run. */
	static void clearRecordStores() {
		if (host != null) {
			host.getRecordStoreManager().deleteStores();
		}
	}

	private static Midlet current() {
		return new Midlet(MIDletBridge.getCurrentMIDlet());
	}

	static boolean isRunning() {
		// After exit, the current MIDlet is no longer a RapidAction.
		return MIDletBridge.getCurrentMIDlet().getClass().getName().equals("RapidAction");
	}

	/** Starts the MIDlet and answers the sound question with no, at the main menu. */
	static Midlet atMainMenu() throws Exception {
		Midlet m = start();
		m.stepUntil("menu.screen", -1, 100);
		m.key("menu", POUND);
		m.key("menu", FIRE);
		m.stepUntil("menu.screen", 2, 10);
		return m;
	}

	/** Runs one tick of the game loop, as the MIDlet's timer does, and lets the host paint what it asked for. */
	void step() throws Exception {
		call("gameLoop.run");
		// A second pass, so work queued while the first one ran is also done before step returns.
		flush();
		flush();
	}

	/** Runs code on the host's event thread, after the events queued before it, and waits for it. */
	void onEventThread(final Callable<?> code) throws Exception {
		final Exception[] thrown = new Exception[1];
		final CountDownLatch done = new CountDownLatch(1);
		call("display.callSerially", new Runnable() {
			public void run() {
				try {
					code.call();
				} catch (Exception e) {
					// Carried back to the calling thread and rethrown there.
					thrown[0] = e;
				}
				done.countDown();
			}
		});
		// Polls every 100 ms; 200 polls, about 20 s, count as stuck.
		for (int waited = 0; !done.await(100, TimeUnit.MILLISECONDS); waited++) {
			if (!isRunning()) {
				return; // the MIDlet ended, and its display with it
			}
			if (waited == 200) {
				fail("the host's event thread is stuck");
			}
		}
		if (thrown[0] != null) {
			throw thrown[0];
		}
	}

	private void flush() throws Exception {
		onEventThread(new Callable<Object>() {
			public Object call() {
				return null;
			}
		});
	}

	void steps(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			step();
		}
	}

	void stepUntil(String path, Object value, int maxSteps) throws Exception {
		// Checks before each tick, so it takes no step if the value is already there; fails after
		// maxSteps.
		for (int i = 0; i < maxSteps && !value.equals(get(path)); i++) {
			step();
		}
		if (!value.equals(get(path))) {
			fail(path + " is " + get(path) + ", not " + value + ", after " + maxSteps + " steps");
		}
	}

	/** Waits, without stepping, for a thread of the MIDlet to set a value. */
	void await(String path, Object value, int seconds) throws Exception {
		// 20 polls of 50 ms per second.
		for (int i = 0; i < seconds * 20 && !value.equals(get(path)); i++) {
			Thread.sleep(50);
		}
		if (!value.equals(get(path))) {
			fail(path + " is " + get(path) + ", not " + value + ", after " + seconds + " s");
		}
	}

	/** The colour that the host's screen shows at a point. */
	static int pixel(int x, int y) throws Exception {
		Object display = DeviceFactory.getDevice().getDeviceDisplay();
		EmulatorContext context = (EmulatorContext) field(display, "context").get(display);
		MutableImage screen = context.getDisplayComponent().getDisplayImage();
		// Alpha is masked off, so colours compare as 0xRRGGBB.
		return ((BufferedImage) ((J2SEMutableImage) screen).getImage()).getRGB(x, y) & 0xffffff;
	}

	/** Presses and releases a key on a canvas of the MIDlet ("menu" or "game"), on the host's event thread. */
	void key(final String canvas, final int keyCode) throws Exception {
		onEventThread(new Callable<Object>() {
			public Object call() throws Exception {
				Midlet.this.call(canvas + ".keyPressed", keyCode);
				return Midlet.this.call(canvas + ".keyReleased", keyCode);
			}
		});
		// One tick after the key lets the game act on it.
		step();
	}

	/** Holds a key down on the game canvas for a number of ticks. */
	void hold(final int keyCode, int ticks) throws Exception {
		onEventThread(new Callable<Object>() {
			public Object call() throws Exception {
				return Midlet.this.call("game.keyPressed", keyCode);
			}
		});
		// With ticks of 0 or less, the key is pressed and released with no tick between.
		steps(ticks);
		onEventThread(new Callable<Object>() {
			public Object call() throws Exception {
				return Midlet.this.call("game.keyReleased", keyCode);
			}
		});
	}

	/** Chooses a form's command, on the host's event thread, as when its soft key is pressed. */
	void command(final String form, final String command) throws Exception {
		onEventThread(new Callable<Object>() {
			public Object call() throws Exception {
				// The Command comes from the form's field, and the form itself is passed as the
				// displayable.
				return Midlet.this.call(form + ".commandAction", get(form + "." + command), get(form));
			}
		});
		step();
	}

	Object get(String path) throws Exception {
		Object target = app;
		for (String name : path.split("\\.")) {
			// A numeric segment indexes an Object[]. Any other segment is a field, looked up
			// through the superclasses.
			target = target instanceof Object[] ? ((Object[]) target)[Integer.parseInt(name)] : field(target, name).get(target);
		}
		return target;
	}

	void set(String path, Object value) throws Exception {
		int dot = path.lastIndexOf('.');
		Object target = dot < 0 ? app : get(path.substring(0, dot));
		field(target, path.substring(dot + 1)).set(target, value);
	}

	Object call(String path, Object... args) throws Exception {
		int dot = path.lastIndexOf('.');
		Object target = dot < 0 ? app : get(path.substring(0, dot));
		String name = path.substring(dot + 1);
		// The first method with the name and the argument count wins, subclass first. Argument
		// types aren't compared, so overloads of the same arity are ambiguous.
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			for (Method method : c.getDeclaredMethods()) {
				if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
					method.setAccessible(true);
					return method.invoke(target, args);
				}
			}
		}
		throw new NoSuchMethodException(path);
	}

	private static Field field(Object target, String name) throws NoSuchFieldException {
		// A Class target reaches its static fields.
		Class<?> start = target instanceof Class ? (Class<?>) target : target.getClass();
		for (Class<?> c = start; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}
}
