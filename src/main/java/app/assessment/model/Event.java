package app.assessment.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Serializable record for one event. List fields start empty, and most list getters turn a null
 * list back into an empty one.
 */
public class Event implements Serializable {

    public String title = "";

    public String subtitle = "";

    public String description = "";

    public String code = "";

    public String author = "";

    public long timestamp;

    public String category = "";

    public String location = "";

    public List<String> tags = new ArrayList<>();

    public String latitude = "";

    public String longitude = "";

    public String name = "";

    public String note = "";

    public List<String> photos = new ArrayList<>();

    public List<String> guests = new ArrayList<>();

    public List<String> comments = new ArrayList<>();

    public List<String> sources = new ArrayList<>();

    public List<String> reminders = new ArrayList<>();

    public List<String> attachments = new ArrayList<>();

    public List<String> alerts = new ArrayList<>();

    public List<String> labels = new ArrayList<>();

    public List<String> links = new ArrayList<>();

    public List<String> participants = new ArrayList<>();

    public List<String> ratings = new ArrayList<>();

    public List<String> history = new ArrayList<>();

    public List<String> members = new ArrayList<>();

    /**
     * Transient, so it is not serialized and reads back as false after deserialization.
     */
    public transient boolean initialized = false;

    private Date date;

    public boolean visible;

    public boolean selected;

    public Event() {
        new ArrayList<>();
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Keeps the caller's list itself, not a copy. Null is allowed because the matching getter
     * replaces it.
     */
    public void setGuests(List<String> guests) {
        this.guests = guests;
    }

    public void setReminders(List<String> reminders) {
        this.reminders = reminders;
    }

    public void setAttachments(List<String> attachments) {
        this.attachments = attachments;
    }

    public void setComments(List<String> comments) {
        this.comments = comments;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    public void setLinks(List<String> links) {
        this.links = links;
    }

    public void setParticipants(List<String> participants) {
        this.participants = participants;
    }

    public void setRatings(List<String> ratings) {
        this.ratings = ratings;
    }

    public void setHistory(List<String> history) {
        this.history = history;
    }

    public void setMembers(List<String> members) {
        this.members = members;
    }

    public void setAlerts(List<String> alerts) {
        this.alerts = alerts;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setSources(List<String> sources) {
        this.sources = sources;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNote() {
        return note == null ? note = "" : note;
    }

    public Date getDate() {
        return date;
    }

    public String getCode() {
        return code;
    }

    /**
     * Only latitude is checked. Latitude "1.5" and longitude "2.0" give "1.5,2.0", while an empty
     * latitude gives "" whatever longitude holds.
     */
    public String getCoordinates() {
        return TextUtils.isEmpty(latitude) ? "" : latitude +","+longitude;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getLatitude() {
        return latitude;
    }

    /**
     * A null list is replaced by a new empty one and stored, so later calls return that same list
     * and additions to it stick.
     */
    public List<String> getGuests() {
        return guests==null ? guests = new ArrayList<>() : guests;
    }

    public List<String> getReminders() {
        return reminders==null ? reminders = new ArrayList<>() : reminders;
    }

    public List<String> getAttachments() {
        return attachments==null ? attachments = new ArrayList<>() : attachments;
    }

    public List<String> getComments() {
        return comments==null ? comments = new ArrayList<>() : comments;
    }

    public List<String> getLabels() {
        return labels==null ? labels = new ArrayList<>() : labels;
    }

    public List<String> getLinks() {
        return links==null ? links = new ArrayList<>() : links;
    }

    public List<String> getParticipants() {
        return participants==null ? participants = new ArrayList<>() : participants;
    }

    public List<String> getRatings() {
        return ratings==null ? ratings = new ArrayList<>() : ratings;
    }

    public List<String> getHistory() {
        return history==null ? history = new ArrayList<>() : history;
    }

    public List<String> getMembers() {
        return members==null ? members = new ArrayList<>() : members;
    }

    public List<String> getAlerts() {
        return alerts==null ? alerts = new ArrayList<>() : alerts;
    }

    public List<String> getTags() {
        return tags;
    }

    public List<String> getSources() {
        return sources==null ? sources = new ArrayList<>() : sources;
    }

    public String getLongitude() {
        return longitude;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public String getName() {
        return name == null ? name = "" : name;
    }

    public String getLocation() {
        return location;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Takes only day, month and year from text in dd/MM/yyyy form.
     */
    public void setDateFromText(String datePattern) {
        // The format is lenient by default, so day 31 of month 02 rolls over into March rather
        // than failing.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

        try {
            Date mDate = sdf.parse(datePattern);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mDate);

            // A fresh Calendar keeps the current hour, minute and second; only the date part is
            // replaced.
            Calendar c = Calendar.getInstance();
            c.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            this.date = c.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
