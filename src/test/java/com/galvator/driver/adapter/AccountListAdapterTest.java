/*
 * Checks that AccountListAdapter gives one row per map, showing the department in acc_group and
 * the limit in acc_bal.
 */
package com.galvator.driver.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galvator.driver.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountListAdapterTest {

	@Test
	public void rowsShowDepartmentAndLimit() {
		Context context = RuntimeEnvironment.getApplication();
		ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		String[][] rows = { { "Fuel", "150" }, { "Repairs", "80" } };
		for (String[] r : rows) {
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("department", r[0]);
			row.put("limit", r[1]);
			data.add(row);
		}
		// The rows are keyed by department and limit. Each row is built with no view to reuse and
		// a plain parent.
		AccountListAdapter adapter = new AccountListAdapter(data, context);
		assertEquals(2, adapter.getCount());
		for (int i = 0; i < rows.length; i++) {
			View v = adapter.getView(i, null, new FrameLayout(context));
			assertEquals(rows[i][0], ((TextView) v.findViewById(R.id.acc_group)).getText().toString());
			assertEquals(rows[i][1], ((TextView) v.findViewById(R.id.acc_bal)).getText().toString());
		}
	}
}
