package com.garrorex.app;

/**
 * A row of the club database's Class table: CLASSES_ID, NAME, DESCRIPTION, CLASS_CATEGORY_ID,
 * WHAT_TO_BRING, CALORIES, YOUTUBE_ID. It is also an AerobicClass carrying the name, description
 * and id, for callers that show it as one.
 */
public class ClassInfo extends AerobicClass {

	private static final long serialVersionUID = 1L;

	public int _classID;
	public int _classCategoryId;
	public String _whatToBring;
	public String _calories;
	public String _youtubeID;

	public ClassInfo(int classID, String name, String description, int classCategoryId, String whatToBring,
			String calories, String youtubeID) {
		super(name, description, classID);
		this._classID = classID;
		this._classCategoryId = classCategoryId;
		this._whatToBring = whatToBring;
		this._calories = calories;
		this._youtubeID = youtubeID;
	}
}
