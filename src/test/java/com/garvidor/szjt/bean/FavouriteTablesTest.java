package com.garvidor.szjt.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garvidor.szjt.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The local favourite tables behind the line and stop entry pages. */
@RunWith(AppTestRunner.class)
public class FavouriteTablesTest {

	@Test
	public void linesShowTheSixNewestAndUnfavourByLineId() {
		for (int i = 1; i <= 8; i++)
			line(String.valueOf(100 + i), i + "路").getDBSubLine().save();
		line("103", "3路").getDBSubLine().save();
		StringBuilder names = new StringBuilder();
		for (SubLine l : DBSubLine.getLimit6Line())
			names.append(l.getName());
		assertEquals("3路8路7路6路5路4路", names.toString());

		// Every row of that line id goes, whatever its name; the others stay.
		DBSubLine.unFavor(line("103", "other"));
		assertFalse(DBSubLine.isSaved(line("103", "3路")));
		assertTrue(DBSubLine.isSaved(line("104", "")));
		assertEquals("8路", DBSubLine.getLimit6Line().get(0).getName());
	}

	@Test
	public void stopsShowTheSixNewestAndUnfavourByName() {
		for (int i = 1; i <= 7; i++)
			stop("1000" + i, "S" + i).getDBSubStation().save();
		stop("20001", "S2").getDBSubStation().save();
		StringBuilder names = new StringBuilder();
		for (SubStation s : DBSubStation.getLimit6Station())
			names.append(s.getName());
		assertEquals("S2S7S6S5S4S3", names.toString());

		// A stop counts as saved by its name, so both stops named S2 go together.
		assertTrue(DBSubStation.isSaved(stop("99999", "S2")));
		DBSubStation.unFavor(stop("10002", "S2"));
		assertFalse(DBSubStation.isSaved(stop("20001", "S2")));
		assertEquals("S7", DBSubStation.getLimit6Station().get(0).getName());
	}

	private static SubLine line(String id, String name) {
		SubLine l = new SubLine();
		l.setId(id);
		l.setName(name);
		return l;
	}

	private static SubStation stop(String id, String name) {
		SubStation s = new SubStation();
		s.setId(id);
		s.setName(name);
		return s;
	}
}
