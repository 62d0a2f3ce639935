/*
 * Turns server JSON documents, each holding a "products" array, into lists of bean objects. The
 * three anime parsers share the same per-item steps and also fill shared state in AppState: each
 * genre name is put into genreLocations with its location, and each product that has a location is
 * stored in productsById under the MD5 hash of that location. The episode, playback and download
 * parsers touch no shared state. A missing required key makes the JSON library throw
 * JSONException, which aborts the whole parse and discards the list built so far.
 */
package com.selrilix.anime.network;

import com.selrilix.anime.bean.AnimeProduct;
import com.selrilix.anime.bean.DownloadEntry;
import com.selrilix.anime.bean.EpisodeProduct;
import com.selrilix.anime.bean.PlaybackRecord;
import com.selrilix.anime.state.AppState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductParser {
	
	  /**
	   * episode, image_url and name are required; path, genre, anime_status and location are
	   * optional. Products come back in array order, and a product without a location gets an
	   * empty one and is not registered in productsById.
	   */
	  public static ArrayList<AnimeProduct> parseAnimeProducts(JSONObject jsonObject) throws JSONException {
	        ArrayList<AnimeProduct> products = new ArrayList<AnimeProduct>();
	        JSONArray productsArray = jsonObject.getJSONArray("products");
	        //obtain fields
	        for (int i = 0; i < productsArray.length(); i++) {
	            AnimeProduct product = new AnimeProduct();
	            JSONObject productObject = productsArray.getJSONObject(i);
	            product.setLatestEpisode(productObject.getString("episode"));
	            product.setImageUrl(productObject.getString("image_url"));
	            product.setTitle(productObject.getString("name"));
	            if(productObject.has("path"))     {
	            	product.setSeriesPath(productObject.getString("path"));
	            } else {
	            	product.setSeriesPath("");
	            }
	            
	            if(productObject.has("genre")) {
	                // The genre value is itself a JSON string that is parsed a second time; it
	                // holds two parallel arrays, location and name, read at the same index.
	                JSONObject genreObject = new JSONObject(productObject.getString("genre"));
	                JSONArray locationArray=genreObject.getJSONArray("location");
	                JSONArray nameArray=genreObject.getJSONArray("name");
	                ArrayList<String> genres=new ArrayList<String>();
	                ArrayList<String> tags=new ArrayList<String>();
	                // The loop is bounded by the location array, so a shorter name array makes
	                // getString throw, while extra names are ignored.
	                for (int j = 0; j < locationArray.length(); j++)
	                {
	                	
	                    tags.add(nameArray.getString(j));

	                	AppState.genreLocations.put(nameArray.getString(j), locationArray.getString(j));

	                	genres.add(locationArray.getString(j));
	                }
	                product.setGenres(genres);
	                product.setTags(tags);
	    	
	            }
	            if(productObject.has("anime_status")) 
                   product.setStatus(productObject.getString("anime_status"));
	            
	            // productsById is keyed by AppState.hashMd5 of the location, and getFavorites
	            // looks up its stored keys in this same map, so both sides have to produce the key
	            // in the same form.
	            if(productObject.has("location")) {
                    product.setLocation(productObject.getString("location"));
                    String k=AppState.hashMd5(productObject.getString("location"));
                    AppState.productsById.put(k, product);
                } else {
                	product.setLocation("");
                }
	           
	            products.add(product);

	        }
	        return products;

	    }
	  /**
	   * Applies exactly the same field handling and AppState side effects as parseAnimeProducts,
	   * so a change to the list format has to be made in both methods.
	   */
	  public static ArrayList<AnimeProduct> parseAnimeProductsByLocation(JSONObject jsonObject) throws JSONException {
	        ArrayList<AnimeProduct> products = new ArrayList<AnimeProduct>();
	        JSONArray productsArray = jsonObject.getJSONArray("products");
	        //obtain fields
	        for (int i = 0; i < productsArray.length(); i++) {
	            AnimeProduct product = new AnimeProduct();
	            JSONObject productObject = productsArray.getJSONObject(i);
	            product.setLatestEpisode(productObject.getString("episode"));
	            product.setImageUrl(productObject.getString("image_url"));
	            product.setTitle(productObject.getString("name"));
	            if(productObject.has("path"))     {
	            	product.setSeriesPath(productObject.getString("path"));
	            } else {
	            	product.setSeriesPath("");
	            }
	            
	            if(productObject.has("genre")) {
	                JSONObject genreObject = new JSONObject(productObject.getString("genre"));
	                JSONArray locationArray=genreObject.getJSONArray("location");
	                JSONArray nameArray=genreObject.getJSONArray("name");
	                ArrayList<String> genres=new ArrayList<String>();
	                ArrayList<String> tags=new ArrayList<String>();
	                for (int j = 0; j < locationArray.length(); j++)
	                {
	                	
	                    tags.add(nameArray.getString(j));

	                	AppState.genreLocations.put(nameArray.getString(j), locationArray.getString(j));

	                	genres.add(locationArray.getString(j));
	                }
	                product.setGenres(genres);
	                product.setTags(tags);
	    	
	            }
	            if(productObject.has("anime_status")) 
                   product.setStatus(productObject.getString("anime_status"));
	            
	            if(productObject.has("location")) {
                    product.setLocation(productObject.getString("location"));
                    String k=AppState.hashMd5(productObject.getString("location"));
                    AppState.productsById.put(k, product);
                } else {
                	product.setLocation("");
                }
	           
	            products.add(product);

	        }
	        return products;

	    }
	  /**
	   * The detail variant requires name, image_url, desc and location, and does not read episode;
	   * a missing location throws before the optional checks run.
	   */
	  public static ArrayList<AnimeProduct> parseAnimeProductsDetailed(JSONObject jsonObject) throws JSONException {
	        ArrayList<AnimeProduct> products = new ArrayList<AnimeProduct>();
	        JSONArray productsArray = jsonObject.getJSONArray("products");
	        //obtain fields
	        for (int i = 0; i < productsArray.length(); i++) {
	            AnimeProduct product = new AnimeProduct();
	            JSONObject productObject = productsArray.getJSONObject(i);
	        
	            product.setTitle(productObject.getString("name"));
	            product.setImageUrl(productObject.getString("image_url"));
	            product.setDescription(productObject.getString("desc"));
	            
	            product.setLocation(productObject.getString("location"));
	            if(productObject.has("path"))     {
	            	product.setSeriesPath(productObject.getString("path"));
	            } else {
	            	product.setSeriesPath("");
	            }
	            
	            if(productObject.has("genre")) {
	                JSONObject genreObject = new JSONObject(productObject.getString("genre"));
	                JSONArray locationArray=genreObject.getJSONArray("location");
	                JSONArray nameArray=genreObject.getJSONArray("name");
	                ArrayList<String> genres=new ArrayList<String>();
	                ArrayList<String> tags=new ArrayList<String>();
	                for (int j = 0; j < locationArray.length(); j++)
	                {
	                	
	                    tags.add(nameArray.getString(j));

	                	AppState.genreLocations.put(nameArray.getString(j), locationArray.getString(j));

	                	genres.add(locationArray.getString(j));
	                }
	                product.setGenres(genres);
	                product.setTags(tags);
	    	
	            }
	            if(productObject.has("anime_status")) 
                   product.setStatus(productObject.getString("anime_status"));
	            
	            if(productObject.has("location")) {
                    product.setLocation(productObject.getString("location"));
                    String k=AppState.hashMd5(productObject.getString("location"));
                    AppState.productsById.put(k, product);
                } else {
                	product.setLocation("");
                }
	           
	            products.add(product);

	        }
	        return products;

	    }
	  /**
	   * name is required; broadcast defaults to status 0 and location to an empty string, but a
	   * missing default_video_url leaves the bean's video URL unset instead of empty.
	   */
	  public static ArrayList<EpisodeProduct> parseEpisodes(JSONObject jsonObject) throws JSONException {
	        ArrayList<EpisodeProduct> products = new ArrayList<EpisodeProduct>();
	        JSONArray productsArray = jsonObject.getJSONArray("products");
	        //obtain fields
	        for (int i = 0; i < productsArray.length(); i++) {
	            EpisodeProduct product = new EpisodeProduct();
	            JSONObject productObject = productsArray.getJSONObject(i);
	            product.setTitle(productObject.getString("name"));
	            
	            if(productObject.has("default_video_url"))     {
	            	String link=(productObject.getString("default_video_url"));
	            	// Only an exact match of one fixed address is replaced by an empty string; any
	            	// other value, including an empty one, is stored as given.
	            	if(link.length() > 0  && link.equals("http://google.com")) {
	            		link="";
	            	}
	            	product.setVideoUrl(link);
	            } 
	            if(productObject.has("broadcast"))     {
	            	// getInt accepts an integer or a numeric string and throws for anything else.
	            	product.setStatus(productObject.getInt("broadcast"));
	            } else {
	            	product.setStatus(0);
	            }
	            if(productObject.has("location")) {
	            	product.setLocation(productObject.getString("location"));
	            } else {
	            	product.setLocation("");
	            }
	            products.add(product);

	        }
	        return products;

	    }
	 
	 public static ArrayList<PlaybackRecord> parseInAppProducts(JSONObject jsonObject) throws JSONException {
	        ArrayList<PlaybackRecord> products = new ArrayList<PlaybackRecord>();

	        JSONArray productsArray = jsonObject.getJSONArray("products");

	        // Each entry needs all six keys, or getString and getInt throw.
	        for (int i = 0; i < productsArray.length(); i++) {
	        	PlaybackRecord product = new PlaybackRecord();
	            JSONObject productObject = productsArray.getJSONObject(i);

	            product.setAnimeId(productObject.getString("value"));
	            product.setThumbnailUrl(productObject.getString("sku"));
	            product.setEpisodeTitle(productObject.getString("offer"));
	            product.setLastPosition(productObject.getString("market"));
	            // The integer flags become true only when they equal exactly 1, so 0, 2 or -1 all
	            // give false.
	            product.setFinished(productObject.getInt("enabled")==1);
	            product.setFavorite(productObject.getInt("show")==1);
	            
	            products.add(product);

	        }

	        return products;

	    }
	 
	 /**
	  * Follows the same shape as parseInAppProducts with an extra coins key; enabled and show
	  * become the watched and downloaded flags, true only for the value 1.
	  */
	 public static ArrayList<DownloadEntry> parseCoinProducts(JSONObject jsonObject) throws JSONException {
	        ArrayList<DownloadEntry> products = new ArrayList<DownloadEntry>();

	        JSONArray productsArray = jsonObject.getJSONArray("products");

	        for (int i = 0; i < productsArray.length(); i++) {

	        	DownloadEntry product = new DownloadEntry();
	            JSONObject productObject = productsArray.getJSONObject(i);

	            product.setEpisodeUrl(productObject.getString("coins"));
	            product.setImageUrl(productObject.getString("value"));
	            product.setAnimeName(productObject.getString("sku"));
	            product.setLocalPath(productObject.getString("offer"));
	            product.setStatus(productObject.getString("market"));
	            product.setWatched(productObject.getInt("enabled")==1);
	            product.setDownloaded(productObject.getInt("show")==1);
	            
	            products.add(product);

	        }

	        return products;

	    }


	    
}
