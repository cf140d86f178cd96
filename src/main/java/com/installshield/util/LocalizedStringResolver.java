/*
 * Looks up a key in a named resource bundle and formats the text with MessageFormat.
 * invokeWithValidation takes the bundle and key from the first two arguments, passes the rest to
 * the static resolve as format arguments, and throws when fewer than two are given. invoke turns
 * that exception into an empty string.
 */
package com.installshield.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This string resolver can be used in a variable to retrieve
 * a string from a resource bundle.  The format is:
 * <code>
 * \${L:wizardResources, key}.  This method also supports Java's message argument
 * formatting.  The syntax is described in <code>java.text.MessageFormat</code>.
 * For example:<br>
 * <code> \${L:mybundle, key, value1, value2,&nbsp;...}</code>
 */
public class LocalizedStringResolver extends StringResolverMethod {
	public static String resolve(String bundle, String key) {
		return resolve(bundle, key, new String[0]);
	}

	public String invokeWithValidation(String[] args) throws StringResolverException {
		String value = "";
		String[] formatArgs = new String[0];
		
		// Bundle and key are required. Extra entries become format arguments: {"b", "k", "x", "y"}
		// gives formatArgs {"x", "y"}.
		if (args.length > 1) {
			if (args.length > 2) {
				formatArgs = new String[args.length - 2];
				for (int i = 2; i < args.length; i++) {
					formatArgs[i - 2] = args[i];
				}
			}
			
			value = resolve(args[0], args[1], formatArgs);
		} else {
			// The error message is itself resolved from the wizard resource bundle.
			throw new StringResolverException(resolve("com.installshield.wizard.i18n.WizardResources", "LocalizedResolverMethod.twoArgError"));
		}
		
		return value;
	}

    public String invoke(String[] args) {
		try {
			return invokeWithValidation(args);
		} catch(StringResolverException e) {
			return "";
		}
	}
	
	public String getName() {
		return "L";
	}

	public static String resolve(String bundle, String key, String[] args) {
		String value = null;
		// A null or empty bundle or key skips the lookup and leaves value null, so "" is returned.
		if (bundle != null && bundle.length() > 0 && key != null && key.length() > 0) {
			try {
				ResourceBundle resourceBundle = ResourceBundle.getBundle(bundle);
				if (resourceBundle != null) {
					value = resourceBundle.getString(key);
					if (value != null && value.length() > 0) {
						if (args == null) {
							args = new String[0];
						}
						
						// A formatting failure is not thrown. The value becomes the throwable's
						// text plus the raw pattern and the quoted arguments, or "no arguments".
						try {
							value = MessageFormat.format(value, args);
						} catch (Throwable th) {
							StringBuffer argDesc = new StringBuffer();
							if (args.length > 0) {
								argDesc.append("arguments=");
								for (int i = 0; i < args.length; i++) {
									if (i > 0) {
										argDesc.append(", ");
									}
									argDesc.append("\""+args[i]+"\"");
								}
							} else {
								argDesc.append("no arguments");
							}
						
							value = th + " (message=\"" + value + "\", " + argDesc + ")";
						}
					}
				} else {
					value = "\"" + bundle + ", " + key + "\"";
				}
				
			} catch (MissingResourceException mre) {
			}
		}
		
		if (value != null) {
			return value;
		} else {
			return "";
		}
	}

}
