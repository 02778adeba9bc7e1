/*
 * Holds one organizer's profile as plain strings, filled once through the constructor and read
 * through getters. Every field is assigned there, so the empty-string defaults never survive
 * construction, and a null argument is stored and returned as null. The fields are also public and
 * non-final, so code can overwrite them directly, and the getters then return the new value.
 */
package com.app.meetsfeed.object;

public class Organizer {
	/**
	 * No value is parsed or checked: ids, contact details and the zipcode are all stored as the
	 * exact text passed in.
	 */
	public String user_id = "";
	public String firstname = "";
	public String lastname = "";
	public String email = "";
	public String organizer_name = "";
	public String organizer_about = "";
	public String organizer_website = "";
	public String organizer_logo = "";
	public String organizer_facebook = "";
	public String organizer_twitter = "";
	public String slug = "";
	public String phone = "";
	public String address = "";
	public String address2 = "";
	public String city = "";
	public String state = "";
	public String country = "";
	public String zipcode = "";
	/**
	 * fb_login and tw_login are strings, not booleans, so any test on them has to compare text.
	 */
	public String fb_login = "";
	public String tw_login = "";
	public String role = "";
	public String language_id = "";
	/**
	 * The timestamps stay as text; nothing here turns them into dates or calendars.
	 */
	public String created_at = "";
	public String updated_at = "";
	
	/**
	 * Takes 24 positional string arguments in this exact order, so callers must match the sequence
	 * field by field. Swapping two neighbouring strings compiles without
	 * error but stores each value under the wrong field.
	 */
	public Organizer(String user_id, String firstname, String lastname, String email, String organizer_name, String organizer_about, String organizer_website, String organizer_logo, String organizer_facebook, String organizer_twitter, String slug, String phone, String address, String address2, String city, String state, String country, String zipcode, String fb_login, String tw_login, String role, String language_id, String created_at, String updated_at){
		this.user_id = user_id;
		this.firstname = firstname;
		this.lastname = lastname;
		this.email = email;
		this.organizer_name = organizer_name;
		this.organizer_about = organizer_about;
		this.organizer_website = organizer_website;
		this.organizer_logo = organizer_logo;
		this.organizer_facebook = organizer_facebook;
		this.organizer_twitter = organizer_twitter;
		this.slug = slug;
		this.phone = phone;
		this.address = address;
		this.address2 = address2;
		this.city = city;
		this.state = state;
		this.country = country;
		this.zipcode = zipcode;
		this.fb_login = fb_login;
		this.tw_login = tw_login;
		this.role = role;
		this.language_id = language_id;
		this.created_at = created_at;
		this.updated_at = updated_at;
	}
	
	/**
	 * Each getter returns its field as it currently stands, with no copying or fallback value.
	 */
	public String getUserId(){
		return user_id;
	}
	
	public String getFirstname(){
		return firstname;
	}
	
	public String getLastname(){
		return lastname;
	}
	
	public String getEmail(){
		return email;
	}
	
	public String getOrganizerName(){
		return organizer_name;
	}
	
	public String getOrganizerAbout(){
		return organizer_about;
	}
	
	public String getOrganizerWebsite(){
		return organizer_website;
	}
	
	public String getOrganizerLogo(){
		return organizer_logo;
	}
	
	public String getOrganizerFacebook(){
		return organizer_facebook;
	}
	
	public String getOrganizerTwitter(){
		return organizer_twitter;
	}
	
	public String getSlug(){
		return slug;
	}
	
	public String getPhone(){
		return phone;
	}
	
	public String getAddress(){
		return address;
	}
	
	public String getAddress2(){
		return address2;
	}
	
	public String getCity(){
		return city;
	}
	
	public String getState(){
		return state;
	}
	
	public String getCountry(){
		return country;
	}
	
	public String getZipcode(){
		return zipcode;
	}
	
	public String getFbLogin(){
		return fb_login;
	}
	
	public String getTwLogin(){
		return tw_login;
	}
	
	public String getRole(){
		return role;
	}
	
	public String getLanguageId(){
		return language_id;
	}
	
	public String getCreatedAt(){
		return created_at;
	}
	
	public String getUpdatedAt(){
		return updated_at;
	}
}
