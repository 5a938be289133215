/*
 * Builds a Swing panel with a fixed header and a scrollable column, and switches that column
 * between a plugin list and one plugin's settings. Both views empty the shared content panel and
 * fill it again, and the selected field records which view is showing so that refresh can rebuild
 * the same one. Each settings control writes the new value straight into its ConfigItem and then
 * tells the manager which plugin and item changed. Each on/off button asks the manager to toggle
 * its plugin and then rebuilds the whole list.
 */
package com.bribevex.plugin.ui;

import com.bribevex.plugin.Plugin;
import com.bribevex.plugin.PluginManager;
import com.bribevex.plugin.config.ConfigItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The plugin menu's content, built with Swing.
 *
 * <p>Two views live in one panel: the plugin list, and the config screen for the plugin picked from
 * it. Disabled plugins are listed in grey. {@link #refresh()} rebuilds around the remembered view so a
 * change shows up at once.
 */
public final class SidebarPanel extends JPanel {

	/**
	 * Sets both the preferred and minimum width of the panel, and caps the maximum width of every
	 * row, so rows never grow wider than the panel.
	 */
	public static final int WIDTH = 220;

	// palette
	private static final Color BG = new Color(34, 34, 34);
	private static final Color BG_ROW = new Color(43, 43, 43);
	private static final Color BORDER = new Color(60, 60, 60);
	private static final Color TEXT = new Color(208, 208, 208);
	private static final Color TEXT_DIM = new Color(138, 138, 138);
	private static final Color ACCENT = new Color(232, 123, 38);
	private static final Color ON = new Color(62, 142, 65);
	private static final Color OFF = new Color(110, 51, 51);

	/**
	 * Both views share one content panel, title and back button; each view resets all three before
	 * adding its own rows.
	 */
	private final PluginManager manager;
	private final JPanel content = new JPanel();
	private final JLabel title = new JLabel("Plugins");
	private final JButton back = new JButton("<");

	/** non-null while the config view is showing */
	private Plugin selected;

	/**
	 * The content panel must be set up inside the scroll pane before showPluginList runs, because
	 * that call fills it.
	 */
	public SidebarPanel(PluginManager manager) {
		this.manager = manager;
		setLayout(new BorderLayout());
		setBackground(BG);
		setPreferredSize(new Dimension(WIDTH, 100));
		setMinimumSize(new Dimension(WIDTH, 100));
		setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, BORDER));

		add(buildHeader(), BorderLayout.NORTH);

		// The rows stack top to bottom; each row's maximum height, plus the glue added last, stops
		// BoxLayout from stretching rows to fill spare height.
		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
		content.setBackground(BG);
		JScrollPane scroll = new JScrollPane(content);
		scroll.setBorder(null);
		scroll.getViewport().setBackground(BG);
		// Wide content is clipped instead of scrolled sideways, and each scroll unit moves the
		// list 16 pixels.
		scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scroll.getVerticalScrollBar().setUnitIncrement(16);
		add(scroll, BorderLayout.CENTER);

		showPluginList();
	}

	private JPanel buildHeader() {
		JPanel header = new JPanel(new BorderLayout());
		header.setBackground(new Color(27, 27, 27));
		header.setBorder(BorderFactory.createEmptyBorder(6, 8, 6, 8));

		title.setForeground(Color.WHITE);
		title.setFont(title.getFont().deriveFont(Font.BOLD, 13f));

		// The back button is hidden at first; only the settings view shows it.
		back.setVisible(false);
		back.setFocusable(false);
		back.setMargin(new Insets(0, 6, 0, 6));
		// Going back also clears selected, so a later refresh stays on the list.
		back.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showPluginList();
			}
		});

		header.add(back, BorderLayout.WEST);
		header.add(title, BorderLayout.CENTER);
		return header;
	}

	/** Rebuilds the plugin list: all plugins in manager order, toggle on the right, name = config. */
	public void showPluginList() {
		selected = null;
		title.setText("Plugins");
		back.setVisible(false);
		// The old rows are removed first so that repeated calls don't pile up, and revalidate and
		// repaint make the new children show without a resize.
		content.removeAll();
		List<Plugin> plugins = manager.getPlugins();
		for (int i = 0; i < plugins.size(); i++)
			content.add(buildPluginRow(plugins.get(i)));
		content.add(Box.createVerticalGlue());
		revalidate();
		repaint();
	}

	/** A single row: clicking the name opens its config, the toggle on the right starts and stops it. */
	private JPanel buildPluginRow(final Plugin plugin) {
		JPanel row = new JPanel(new BorderLayout(6, 0));
		row.setBackground(BG_ROW);
		row.setBorder(BorderFactory.createEmptyBorder(5, 8, 5, 8));
		// The 30-pixel height cap keeps BoxLayout from stretching a single row over the whole
		// scroll area.
		row.setMaximumSize(new Dimension(WIDTH, 30));

		final JButton name = new JButton(plugin.getName());
		name.setHorizontalAlignment(SwingConstants.LEFT);
		// dim (grey) rather than hide a disabled plugin
		name.setForeground(plugin.isEnabled() ? TEXT : TEXT_DIM);
		name.setBackground(BG_ROW);
		name.setBorderPainted(false);
		name.setFocusPainted(false);
		name.setFocusable(false);
		name.setMargin(new Insets(0, 0, 0, 0));
		// With no filled content area, the row's background shows through, so the name reads as
		// plain text.
		name.setContentAreaFilled(false);
		name.setToolTipText(plugin.getDescription());
		name.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showPluginConfig(plugin);
			}
		});

		final JButton toggle = new JButton(plugin.isEnabled() ? "ON" : "OFF");
		styleToggle(toggle, plugin.isEnabled());
		toggle.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The rebuilt list reads plugin.isEnabled() again, so every row follows whatever
				// state the manager leaves, not a locally flipped flag.
				manager.toggle(plugin);
				toggle.setText(plugin.isEnabled() ? "ON" : "OFF");
				styleToggle(toggle, plugin.isEnabled());
				// rebuild so the row's dim/normal name tracks whether it is still running
				showPluginList();
			}
		});

		row.add(name, BorderLayout.CENTER);
		row.add(toggle, BorderLayout.EAST);
		return row;
	}

	private void styleToggle(JButton button, boolean enabled) {
		button.setBackground(enabled ? ON : OFF);
		button.setForeground(Color.WHITE);
		button.setFocusPainted(false);
		button.setFocusable(false);
		button.setMargin(new Insets(0, 0, 0, 0));
		// The button is made opaque so its on or off background colour is painted.
		button.setOpaque(true);
		button.setBorderPainted(false);
		button.setPreferredSize(new Dimension(46, 20));
	}

	/** Switches to the config view for one plugin: a description with one labelled control per setting. */
	public void showPluginConfig(Plugin plugin) {
		selected = plugin;
		title.setText(plugin.getName());
		back.setVisible(true);
		content.removeAll();

		// The fixed HTML body width wraps a long description onto several lines instead of
		// widening the panel.
		JLabel description = new JLabel("<html><body style='width:190px'>" + plugin.getDescription() + "</body></html>");
		description.setForeground(TEXT_DIM);
		description.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		content.add(description);

		List<ConfigItem> items = plugin.getConfigItems();
		// A plugin with no settings gets a placeholder line; the loop below then adds no rows, and
		// the glue is still added.
		if (items.isEmpty()) {
			JLabel none = new JLabel("No settings.");
			none.setForeground(TEXT_DIM);
			none.setBorder(BorderFactory.createEmptyBorder(0, 8, 8, 8));
			content.add(none);
		}
		for (int i = 0; i < items.size(); i++)
			content.add(buildConfigRow(plugin, items.get(i)));
		content.add(Box.createVerticalGlue());
		revalidate();
		repaint();
	}

	private JPanel buildConfigRow(final Plugin plugin, final ConfigItem item) {
		JPanel row = new JPanel(new BorderLayout(6, 0));
		row.setBackground(BG_ROW);
		row.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
		row.setMaximumSize(new Dimension(WIDTH, 32));

		JLabel label = new JLabel(item.getLabel());
		label.setForeground(TEXT);
		row.add(label, BorderLayout.CENTER);
		row.add(buildEditor(plugin, item), BorderLayout.EAST);
		return row;
	}

	/** Builds the editing control for one config item, writing changes back through the manager. */
	private Component buildEditor(final Plugin plugin, final ConfigItem item) {
		// Booleans, integers and colours get dedicated controls; every other type falls through to
		// a free-text field.
		switch (item.getType()) {
			case BOOLEAN: {
				JCheckBox box = new JCheckBox();
				box.setSelected(item.asBoolean());
				box.setBackground(BG_ROW);
				box.setFocusable(false);
				box.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						item.set(box.isSelected());
						manager.configChanged(plugin, item);
					}
				});
				return box;
			}
			case INT: {
				// SpinnerNumberModel throws IllegalArgumentException unless min <= asInt() <= max,
				// so a stored value out of range makes this view fail to build.
				final JSpinner spinner = new JSpinner(new SpinnerNumberModel(item.asInt(), item.getMin(),
						item.getMax(), 1));
				spinner.setPreferredSize(new Dimension(64, 22));
				spinner.addChangeListener(new ChangeListener() {
					@Override
					public void stateChanged(ChangeEvent e) {
						// The cast is valid because the model was built with int values, so
						// getValue returns an Integer.
						item.set((Integer) spinner.getValue());
						manager.configChanged(plugin, item);
					}
				});
				return spinner;
			}
			case COLOR: {
				final JButton swatch = new JButton();
				swatch.setPreferredSize(new Dimension(46, 20));
				swatch.setBackground(new Color(item.asInt()));
				swatch.setOpaque(true);
				swatch.setBorderPainted(false);
				swatch.setFocusable(false);
				swatch.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// showDialog returns null when the dialog is cancelled, which leaves the
						// item, the swatch and the manager untouched.
						Color picked = JColorChooser.showDialog(SidebarPanel.this, item.getLabel(),
								new Color(item.asInt()));
						if (picked != null) {
							// Masking removes the alpha byte from getRGB; for example, opaque red
							// 0xFFFF0000 is stored as 0xFF0000.
							item.set(picked.getRGB() & 0xFFFFFF);
							swatch.setBackground(picked);
							manager.configChanged(plugin, item);
						}
					}
				});
				return swatch;
			}
			default: {
				final JTextField field = new JTextField(item.asString(), 8);
				field.setPreferredSize(new Dimension(90, 22));
				// Every insert or remove commits the whole current text, so the item and the
				// manager see each keystroke and no confirm step exists.
				field.getDocument().addDocumentListener(new DocumentListener() {
					@Override
					public void insertUpdate(DocumentEvent e) {
						commit();
					}

					@Override
					public void removeUpdate(DocumentEvent e) {
						commit();
					}

					@Override
					public void changedUpdate(DocumentEvent e) {
						commit();
					}

					private void commit() {
						item.set(field.getText());
						manager.configChanged(plugin, item);
					}
				});
				return field;
			}
		}
	}

	/** Rebuilds the current view in place. */
	public void refresh() {
		// The choice of view rests only on selected, and the settings view builds its controls
		// again from the current item values.
		if (selected == null)
			showPluginList();
		else
			showPluginConfig(selected);
	}
}
