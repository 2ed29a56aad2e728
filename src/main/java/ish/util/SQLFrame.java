/*
 * A Swing window that runs typed SQL through the named query "CustomQuery" on its own Cayenne
 * context and shows the returned rows in a table. Pressing the button calls actionPerformed, which
 * runs the query and replaces the table model with one built from the result rows.
 */
package ish.util;

import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.CayenneContext;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;

import org.apache.cayenne.query.NamedQuery;

public class SQLFrame extends JFrame implements ActionListener {
	private static final long serialVersionUID = 1L;

	private JTextArea entryText;
	private JTable table;
	private JButton execute;
	CayenneContext cc;
	
	public SQLFrame() {
		super();
		this.setMinimumSize(new Dimension(500,400));
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.getContentPane().setLayout(new BorderLayout());
		
		entryText = new JTextArea();
		table = new JTable();
		// A null list gives the placeholder model: one cell reading "nothing yet".
		table.setModel(new RawDataRowTableModel(null));
		
		JScrollPane scroll = new JScrollPane(table);
		scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		
		JSplitPane split = new JSplitPane();
		split.setOrientation(JSplitPane.VERTICAL_SPLIT);
		split.setTopComponent(entryText);
		split.setBottomComponent(scroll);
		split.setDividerLocation( 0.2);
		
		
		this.getContentPane().add(split, BorderLayout.CENTER);
		
		execute = new JButton("Execute SQL");
		execute.addActionListener(this);
		this.getContentPane().add(execute, BorderLayout.SOUTH);
		
		// One dedicated context is created per frame and reused for every execution.
		cc = ContextManager.getNewDedicatedContext();
	}
	
	public void actionPerformed(ActionEvent e) {
		try {
			
		String text = entryText.getText();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("query",text);
		NamedQuery q = new NamedQuery("CustomQuery",map);	
		// The raw cast treats each result row as a Map. The parameter map supplies the typed text
		// under the key "query".
		List<Map> result = (List) cc.performQuery(q);
		
		
		table.setModel(new RawDataRowTableModel(result));
		
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}
	
	private class RawDataRowTableModel extends DefaultTableModel {

		private static final long serialVersionUID = 1L;
		private List<Map> list;
		private List<String> keys;

		/**
		 * Each entry's toString is split at the first "=", so both key and value become strings.
		 * For example, "NAME=a=b" gives key "NAME" and value "a=b". Column keys come only from the
		 * first row's entry order, so keys that appear only in later rows get no column. A null or
		 * empty list leaves both lists null, which gives the placeholder.
		 */
		protected RawDataRowTableModel(List<Map> l) {
			if (l == null || l.size() == 0) {
				return;
			}
			this.keys = new Vector<String>();
			this.list = new Vector<Map>();

			// prepare the table model
			Iterator<Map> i = l.iterator();
			
			boolean keysSet = false;
			while (i.hasNext()) {
				Map m = i.next();
				Iterator iter = m.entrySet().iterator();
				Map row = new HashMap();
				while (iter.hasNext()) {
					String el = iter.next().toString();
					String key = el.substring(0, el.indexOf("="));
					if (!keysSet) {
						keys.add(key);
					}
					row.put(key, el.substring(el.indexOf("=") + 1));
				}
				keysSet = true;
				list.add(row);
			}
		}

		@Override
		public String getColumnName(int column) {
			// Column headers are blank while there is no data.
			if (list == null || keys == null || keys.size() == 0) {
				return "";
			}
			return keys.get(column);
		}

		@Override
		public int getColumnCount() {
			// The placeholder state reports one column and one row so that the "nothing yet" cell
			// is visible.
			if (list == null || keys == null) {
				return 1;
			}
			return keys.size();
		}

		@Override
		public int getRowCount() {
			if (list == null) {
				return 1;
			}
			return list.size();
		}

		@Override
		public Object getValueAt(int row, int column) {
			if (list == null || keys == null) {
				return "nothing yet";
			}
			// A row that lacks a column's key shows null in that cell.
			return list.get(row).get(keys.get(column));
		}

	}
}
