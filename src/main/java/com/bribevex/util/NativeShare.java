package com.bribevex.util;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Opens the operating system's native share sheet for a URL.
 *
 * <p>
 * The sheet is driven from a short-lived helper script written to a temp file,
 * so no native binding library is needed.
 *
 * <p>
 * The URL is also copied to the clipboard first, so a share that fails still
 * leaves the user one paste away.
 *
 * <ul>
 * <li><b>macOS</b> — {@code /usr/bin/osascript}, JavaScript for Automation,
 * showing an {@code NSSharingServicePicker} from a tiny transparent window.</li>
 * <li><b>Windows</b> — PowerShell driving WinRT {@code DataTransferManager}
 * against the foreground window via {@code IDataTransferManagerInterop}.</li>
 * <li><b>Linux / other</b> — no native share; only the clipboard copy.</li>
 * </ul>
 *
 * <p>
 * Every method is fail-open: a missing interpreter, a headless environment, or
 * an unsupported platform returns {@code false}.
 */
public final class NativeShare {
	/**
	 * This is longer than the 60 s message pump in the Windows script, so that helper normally
	 * exits before being killed. The macOS helper has no end of its own and is stopped at this
	 * limit.
	 */
	private static final long HELPER_TIMEOUT_MS = 90_000L;

	public enum Platform {
		MAC, WINDOWS, OTHER
	}

	private static final Platform PLATFORM = detect();

	private NativeShare() {
	}

	public static Platform platform() {
		return PLATFORM;
	}

	/** True when this platform has a native share sheet at all. */
	public static boolean hasSheet() {
		return PLATFORM != Platform.OTHER;
	}

	/**
	 * Copies text to the system clipboard. Returns whether it landed; false for
	 * null or empty text, on a headless JVM or a denied clipboard.
	 */
	public static boolean copy(String text) {
		if (text == null || text.isEmpty())
			return false;
		try {
			// A null owner means nothing is told when the clipboard later replaces this text.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
			return true;
		} catch (Throwable headlessOrDenied) {
			return false;
		}
	}

	/**
	 * Shares a URL through the native sheet, and always leaves it on the clipboard
	 * first.
	 *
	 * @param url the link to share
	 * @param title a human name for the sheet (used by the Windows path)
	 * @return true when the share helper was launched. False means the URL was at
	 *         most copied to the clipboard — on an unsupported platform or a
	 *         helper failure.
	 */
	public static boolean share(String url, String title) {
		if (url == null || url.isEmpty())
			return false;
		// Copied before any helper work, so every later failure still leaves the URL pasteable.
		// The result is ignored because the share is tried either way.
		copy(url);
		try {
			return switch (PLATFORM) {
			case MAC -> run(new String[] { "/usr/bin/osascript", "-l", "JavaScript",
					script("rspkl-share-", ".js", macScript(url)).getAbsolutePath() });
			// -STA gives the single-threaded apartment that the WinRT share UI and the Forms
			// message pump need. -File requires the .ps1 suffix passed just below.
			case WINDOWS -> run(new String[] { "powershell", "-NoProfile", "-NonInteractive", "-ExecutionPolicy",
					"Bypass", "-STA", "-File",
					script("rspkl-share-", ".ps1", windowsScript(url, title)).getAbsolutePath() });
			default -> false;
			};
		} catch (Throwable refused) {
			return false; // the URL is still on the clipboard
		}
	}

	/** Launches the helper and backstops it with a watchdog, both best-effort. */
	private static boolean run(String[] command) throws Exception {
		// Fire and forget: the caller never waits on the helper.
		Process helper = new ProcessBuilder(command).redirectErrorStream(true).start();
		// Kill a helper that is still running after the timeout, so a stuck one
		// cannot accumulate.
		Thread watchdog = new Thread(() -> {
			try {
				// Polls every 250 ms, so a stuck helper gets at most about 90 000 / 250 = 360
				// checks before it is killed.
				for (long deadline = System.currentTimeMillis() + HELPER_TIMEOUT_MS; helper.isAlive()
						&& System.currentTimeMillis() < deadline;)
					Thread.sleep(250);
			} catch (InterruptedException interrupted) {
				// Restores the interrupt flag. The finally block still destroys the helper, so an
				// interrupt ends it early.
				Thread.currentThread().interrupt();
			} finally {
				helper.destroy(); // a no-op once it has exited
			}
		}, "share-sheet-watchdog");
		// Daemon so a pending watchdog never holds the JVM open at shutdown.
		watchdog.setDaemon(true);
		watchdog.start();
		// True only says the process started. Whether the user shared anything is never observed.
		return true;
	}

	/** Writes a helper script to a temp file so no shell quoting enters the argv. */
	private static File script(String prefix, String suffix, String body) throws Exception {
		File file = File.createTempFile(prefix, suffix);
		// Files are removed only at JVM exit, not when the helper finishes, so each share leaves
		// one behind until then.
		file.deleteOnExit();
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			out.write(body);
		}
		return file;
	}

	// ---------------- macOS ----------------

	/**
	 * JXA that shows an {@code NSSharingServicePicker} for the link, anchored to a
	 * 1x1 transparent window placed at the centre of the main screen, then runs
	 * the application loop so the picker stays up.
	 */
	private static String macScript(String url) {
		// The URL goes through jsString so quotes or backslashes in it cannot end the literal.
		// Nothing in the script stops app.run(), so this helper ends through the watchdog's
		// destroy.
		return "ObjC.import('Cocoa');\n" + "var link = " + jsString(url)
				+ ";\nvar app = $.NSApplication.sharedApplication;\n"
				+ "app.setActivationPolicy(0);\n"
				+ "var items = $.NSArray.arrayWithObject($.NSURL.URLWithString(link));\n"
				+ "var picker = $.NSSharingServicePicker.alloc.initWithItems(items);\n"
				+ "var screen = $.NSScreen.mainScreen.frame;\n"
				+ "var x = screen.origin.x + screen.size.width / 2;\n"
				+ "var y = screen.origin.y + screen.size.height / 2;\n"
				+ "var win = $.NSWindow.alloc.initWithContentRectStyleMaskBackingDefer("
				+ "$.NSMakeRect(x, y, 1, 1), 0, 2, false);\n"
				+ "win.setOpaque(false);\n"
				+ "win.setBackgroundColor($.NSColor.clearColor);\n"
				+ "win.makeKeyAndOrderFront(win);\n"
				+ "app.activateIgnoringOtherApps(true);\n"
				+ "picker.showRelativeToRectOfViewPreferredEdge($.NSMakeRect(0, 0, 1, 1), win.contentView, 1);\n"
				+ "app.run();\n";
	}

	// ---------------- Windows ----------------

	private static String windowsScript(String url, String title) {
		/*
		 * Single-quoted PowerShell literals have no escape sequences, so the quote
		 * inside is doubled. The inline C# uses IDataTransferManagerInterop to get
		 * the DataTransferManager for the foreground window and shows the OS share
		 * UI. The trailing DoEvents pump keeps the STA message queue alive so the
		 * share can complete, bounded to 60s.
		 */
		return "$ErrorActionPreference = 'Stop'\n" + "$url = " + psString(url) + "\n" + "$title = " + psString(title)
				+ "\n" + "$winmd = @(\n"
				+ "  \"$env:WINDIR\\System32\\WinMetadata\\Windows.ApplicationModel.winmd\",\n"
				+ "  \"$env:WINDIR\\System32\\WinMetadata\\Windows.Foundation.winmd\"\n"
				+ ") | Where-Object { Test-Path $_ }\n" + "$src = @'\n" + "using System;\n" + "using System.Runtime.InteropServices;\n"
				+ "using System.Runtime.InteropServices.WindowsRuntime;\n" + "using Windows.ApplicationModel.DataTransfer;\n"
				+ "public static class LeagueShare {\n" + "  [ComImport, Guid(\"3A3DCD6C-3EAB-43DC-BCDE-45671CE800C8\"), "
				+ "InterfaceType(ComInterfaceType.InterfaceIsIUnknown)]\n" + "  interface IDataTransferManagerInterop {\n"
				+ "    IntPtr GetForWindow([In] IntPtr appWindow, [In] ref Guid riid);\n"
				+ "    void ShowShareUIForWindow(IntPtr appWindow);\n" + "  }\n"
				+ "  static readonly Guid DtmIid = new Guid(\"A5CAEE9B-8708-49D1-8D36-67D25A8DA00C\");\n" + "  [DllImport(\"user32.dll\")] static extern IntPtr GetForegroundWindow();\n" + "  public static void Show(string url, string title) {\n"
				+ "    IntPtr hwnd = GetForegroundWindow();\n"
				+ "    var interop = (IDataTransferManagerInterop)(object) WindowsRuntimeMarshal.GetActivationFactory(typeof(DataTransferManager));\n"
				+ "    Guid iid = DtmIid;\n"
				+ "    var dtm = (DataTransferManager) Marshal.GetObjectForIUnknown(interop.GetForWindow(hwnd, ref iid));\n" + "    dtm.DataRequested += (s, e) => {\n"
				+ "      e.Request.Data.Properties.Title = title;\n" + "      e.Request.Data.SetWebLink(new Uri(url));\n" + "      e.Request.Data.SetText(url);\n"
				+ "    };\n" + "    interop.ShowShareUIForWindow(hwnd);\n" + "  }\n" + "}\n" + "'@\n" + "Add-Type -AssemblyName System.Windows.Forms\n"
				+ "Add-Type -TypeDefinition $src -Language CSharp -ReferencedAssemblies (@('System.Runtime.WindowsRuntime') + $winmd)\n"
				+ "[LeagueShare]::Show($url, $title)\n" + "$clock = [Diagnostics.Stopwatch]::StartNew()\n"
				+ "while ($clock.Elapsed.TotalSeconds -lt 60) {\n"
				+ "  [System.Windows.Forms.Application]::DoEvents()\n"
				+ "  Start-Sleep -Milliseconds 50\n" + "}\n";
	}

	/** Escapes a value as a double-quoted, control-char-safe JS string literal. */
	private static String jsString(String value) {
		StringBuilder out = new StringBuilder(value.length() + 8).append('"');
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '"' || c == '\\')
				out.append('\\').append(c);
			else if (c < 0x20 || c >= 0x7F)
				out.append(String.format("\\u%04x", (int) c));
			else
				out.append(c);
		}
		return out.append('"').toString();
	}

	/** Single-quoted PowerShell literal with the only escape (a doubled quote). */
	private static String psString(String value) {
		// Example: it's becomes 'it''s'. A null value throws here, which share() turns into false
		// after the clipboard copy.
		return "'" + value.replace("'", "''") + "'";
	}

	private static Platform detect() {
		// An absent os.name reads as "" and so maps to OTHER.
		String name = System.getProperty("os.name", "");
		if (name.startsWith("Mac"))
			return Platform.MAC;
		if (name.startsWith("Windows"))
			return Platform.WINDOWS;
		return Platform.OTHER; // Linux and the rest: no native share
	}
}
