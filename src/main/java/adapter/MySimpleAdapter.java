package adapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.widget.SectionIndexer;
import android.widget.SimpleAdapter;

/**
 * SimpleAdapter mit Abschnitten für das schnelle Scrollen (Fast Scroll): ein Abschnitt je erstem
 * Buchstaben (groß) des Werts unter sortKey, in der Reihenfolge der Liste.
 */
public class MySimpleAdapter extends SimpleAdapter implements SectionIndexer
{
	private List<? extends Map<String, ?>> data;
	private String sortKey;
	private List<String> sections = new ArrayList<String>();
	/** Erste Zeile je Abschnitt */
	private List<Integer> sectionPositions = new ArrayList<Integer>();
	/** Abschnitt je Zeile */
	private List<Integer> positionSections = new ArrayList<Integer>();

	public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to,
	        String sortKey)
	{
		super(context, data, resource, from, to);
		this.data = data;
		this.sortKey = sortKey;
		buildSections();
	}

	@Override
	public void notifyDataSetChanged()
	{
		buildSections();
		super.notifyDataSetChanged();
	}

	private void buildSections()
	{
		sections.clear();
		sectionPositions.clear();
		positionSections.clear();
		for (int i = 0; i < data.size(); i++) {
			Object value = data.get(i).get(sortKey);
			String text = value == null ? "" : value.toString().trim();
			String letter = text.length() > 0 ? text.substring(0, 1).toUpperCase() : " ";
			if (sections.isEmpty() || !sections.get(sections.size() - 1).equals(letter)) {
				sections.add(letter);
				sectionPositions.add(i);
			}
			positionSections.add(sections.size() - 1);
		}
	}

	@Override
	public Object[] getSections()
	{
		return sections.toArray();
	}

	@Override
	public int getPositionForSection(int sectionIndex)
	{
		if (sectionPositions.isEmpty())
			return 0;
		return sectionPositions.get(Math.max(0, Math.min(sectionIndex, sectionPositions.size() - 1)));
	}

	@Override
	public int getSectionForPosition(int position)
	{
		if (positionSections.isEmpty())
			return 0;
		return positionSections.get(Math.max(0, Math.min(position, positionSections.size() - 1)));
	}
}
