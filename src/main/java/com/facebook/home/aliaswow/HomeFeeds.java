/*
 * Turns one JSON post object into fixed string, list and flag fields, reading every key with the
 * opt calls so that a missing or wrongly typed key never throws. The only derived values are the
 * author's picture link, built from the Graph base and the author id, and the cover link, which
 * falls back to that picture link. After construction only the like flag changes, through
 * setUser_Likes, which Launcher calls once the Graph has accepted a like or an unlike.
 */
package com.facebook.home.aliaswow;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One post of the user's home feed, as the Graph's me/home gives it. An absent field is "".
 */
public class HomeFeeds
{
	private String id, from_UserName, from_UserId, created_time, message, story, description;
	private String picture, source_Video, type, statusType, placeName, fromProfilePicLink, fromCoverPicLink;
	private ArrayList<String> arrayToNames = new ArrayList<String>();
	private boolean place, user_Likes;

	/**
	 * `graph` is the Graph's base URL, for the author's profile-picture link. `coverLink` is the
	 * author's cover, which me/home does not hold. An author with no cover ("") gets the profile
	 * picture in its place: the adapter blurs whatever the cover link loads, and an empty link
	 * loads no bitmap.
	 */
	public HomeFeeds(JSONObject post, String graph, String coverLink)
	{
		JSONObject from = post.optJSONObject("from");
		// A post without an author object reads its name and id from an empty object, so both come
		// out empty.
		if (from == null)
			from = new JSONObject();
		id = post.optString("id");
		from_UserName = from.optString("name");
		from_UserId = from.optString("id");
		created_time = post.optString("created_time");
		message = post.optString("message");
		story = post.optString("story");
		description = post.optString("description");
		picture = post.optString("picture");
		source_Video = post.optString("source");
		type = post.optString("type");
		statusType = post.optString("status_type");
		user_Likes = post.optBoolean("user_likes");
		JSONObject to = post.optJSONObject("to");
		// A missing "to" and a "to" without "data" both leave no names; the loop's null check
		// covers the second case.
		JSONArray toData = to == null ? new JSONArray() : to.optJSONArray("data");
		for (int i = 0; toData != null && i < toData.length(); i++)
			arrayToNames.add(toData.optJSONObject(i).optString("name"));
		JSONObject placeObject = post.optJSONObject("place");
		// True only when "place" is a JSON object; placeName is then that object's name, and empty
		// otherwise.
		place = placeObject != null;
		placeName = place ? placeObject.optString("name") : "";
		// With a base that ends in a slash and author 101, the link is that base followed by
		// 101/picture.
		fromProfilePicLink = graph + from_UserId + "/picture";
		fromCoverPicLink = coverLink.equals("") ? fromProfilePicLink : coverLink;
	}

	public String getId() { return id; }
	public String getFrom_UserName() { return from_UserName; }
	public String getCreated_time() { return created_time; }
	public String getMessage() { return message; }
	public String getStory() { return story; }
	public String getDescription() { return description; }
	public ArrayList<String> getArrayToNames() { return arrayToNames; }
	public boolean isPlace() { return place; }
	public String getPlaceName() { return placeName; }
	public String getPicture() { return picture; }
	public String getSource_Video() { return source_Video; }
	public String getType() { return type; }
	public String getStatusType() { return statusType; }
	public boolean isUser_Likes() { return user_Likes; }
	public void setUser_Likes(boolean user_Likes) { this.user_Likes = user_Likes; }
	public String getFromProfilePicLink() { return fromProfilePicLink; }
	public String getFromCoverPicLink() { return fromCoverPicLink; }
}
