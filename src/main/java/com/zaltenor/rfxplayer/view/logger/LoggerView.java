/*
 * A Swing panel that shows log rows in a four-column table and can export them as a
 * semicolon-separated .csv file. One shared instance is built when the class loads. showWindow
 * wraps it in a frame that it creates lazily, and closeWindow closes that frame and drops it.
 * addRow puts each row both into the table model and into a parallel list, and saving writes the
 * header followed by that list.
 */
package com.zaltenor.rfxplayer.view.logger;

import com.zaltenor.rfxplayer.share.Utils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;

/**
 * A view which implements table for logging rows
 *
 */
public class LoggerView extends JPanel {

    /**
     * The localized headers serve as the table columns and as the first line of every export. They
     * must be initialized before instance, because the constructor's field setup builds the model
     * from them.
     */
    private static final String[] columnNames = new String[]{Utils.getLangValue("Time"), Utils.getLangValue("Level"), Utils.getLangValue("Message"), Utils.getLangValue("Detail")};

    private static final LoggerView instance = new LoggerView();
    private static JFrame frame = null;

    /**
     * Mirrors every row passed to addRow. The export reads this list, not the table model, so rows
     * changed directly through getTableModel are not saved.
     */
    private final List<String[]> data = new ArrayList<>();
    private final DefaultTableModel tableModel = new DefaultTableModel(columnNames, 0);
    private final JTable table = new JTable(tableModel);

    public LoggerView() {
        super(new BorderLayout());
        // Logger
        JScrollPane scrollPane = new JScrollPane(table);
        add(scrollPane, BorderLayout.CENTER);
        // Button
        JButton save = new JButton(Utils.getLangValue("Save"));
        save.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                save();
            }
        });
        add(save, BorderLayout.SOUTH);
    }

    public static void showWindow() {
        // The frame is reused across calls until closeWindow clears it. It is packed again each
        // time it is shown.
        if (frame == null) {
            frame = new JFrame(Utils.getLangValue("Logger"));
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.add(instance, BorderLayout.CENTER);
        }
        frame.pack();
        frame.setVisible(true);
    }

    public static void closeWindow() {
        if (frame == null) {
            return;
        }
        // With DISPOSE_ON_CLOSE the closing event disposes the frame. Clearing the field makes the
        // next showWindow build a fresh frame and re-add the instance.
        frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        frame = null;
    }

    public static LoggerView getInstance() {
        return instance;
    }

    private void save() {
        JFileChooser chooser = new JFileChooser();

        FileFilter filter = new FileFilter() {

            @Override
            public boolean accept(File f) {
                return f.isDirectory() || f.getName().toLowerCase().endsWith(".csv");
            }

            @Override
            public String getDescription() {
                return Utils.getLangValue("csv_file");
            }
        };
        chooser.setFileFilter(filter);

        int result = chooser.showSaveDialog(null);
        if (result == JFileChooser.APPROVE_OPTION) {
            String path = chooser.getSelectedFile().getAbsolutePath();
            // The filter ignores case but this check does not, so choosing "log.CSV" saves to
            // "log.CSV.csv".
            if (!path.endsWith(".csv")) {
                path += ".csv";
            }
            saveTo(path);
        } else {
            // Cancelling the dialog and a dialog error are both reported as no file chosen.
            Utils.error(getClass(), Utils.getLangValue("No_file_chosen"));
        }
    }

    private void saveTo(String path) {
        // The writer is closed even on failure. An IOException is only reported, so a partly
        // written file can remain.
        try (FileWriter writer = new FileWriter(path)) {
            write(writer, columnNames);
            for (String[] row : data) {
                write(writer, row);
            }
            writer.flush();
        } catch (IOException e) {
            Utils.error(getClass(), e);
        }
    }

    /**
     * Each row must have at least four elements. Values are written as-is without quoting, joined
     * by ';' and ended by a newline.
     */
    private void write(FileWriter writer, String[] row) throws IOException {
        // Write the record to file
        writer.append(row[0]);
        writer.append(';');
        writer.append(row[1]);
        writer.append(';');
        writer.append(row[2]);
        writer.append(';');
        writer.append(row[3]);
        writer.append('\n');
    }

    public DefaultTableModel getTableModel() {
        return tableModel;
    }

    /**
     * Values are expected in column order: time, level, message and detail.
     */
    public void addRow(final String[] rowData) {
        data.add(rowData);
        tableModel.addRow(rowData);
    }
}
