// Stand-in for the game's native code: launches CrustyActivity under Robolectric as Android does,
// then reads standard input a line at a time, each line one call of CrustyActivity's public static
// methods with its arguments (or pause, resume), makes it and prints what it returns.
package com.dorderex.crib;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	static ActivityController<CrustyActivity> launch() {
		ActivityController<CrustyActivity> controller = Robolectric.buildActivity(CrustyActivity.class).setup();
		// A device gives focus to the window that it shows; the soft keyboard needs it.
		controller.windowFocusChanged(true);
		return controller;
	}

	@Test
	public void run() throws Exception {
		ActivityController<CrustyActivity> controller = launch();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; ) {
			String[] words = line.trim().split("\\s+");
			try {
				if (words[0].equals("pause"))
					controller.pause();
				else if (words[0].equals("resume"))
					controller.resume();
				else
					System.out.println(call(words));
			} catch (Exception e) {
				System.out.println(e.getCause() != null ? e.getCause() : e);
			}
		}
	}

	static Object call(String[] words) throws Exception {
		for (Method method : CrustyActivity.class.getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (!method.getName().equals(words[0]) || !Modifier.isStatic(method.getModifiers()) || types.length != words.length - 1)
				continue;
			Object[] args = new Object[types.length];
			for (int i = 0; i < types.length; i++) {
				String word = words[i + 1];
				args[i] = types[i] == int.class ? Integer.valueOf(word) : types[i] == float.class ? Float.valueOf(word)
						: types[i] == boolean.class ? (Object) Boolean.valueOf(word) : word;
			}
			Object result = method.invoke(null, args);
			return method.getReturnType() == void.class ? "done" : result;
		}
		return "no such call: " + String.join(" ", words);
	}
}
