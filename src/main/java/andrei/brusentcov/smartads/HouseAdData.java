/*
 * Builds the list of in-house promotional banners and picks one to show. Each entry holds resource
 * IDs for an icon, name, description and app ID, plus an ID equal to its position in the list.
 * Init rebuilds the list on every call, so GetRandomAdvert and GetAdvertByID each work on fresh
 * objects. The list has three or four entries depending on whether the current language is in the
 * accepted set.
 */
package andrei.brusentcov.smartads;

import andrei.brusentcov.PromotedApps;
import andrei.brusentcov.languagetutor.fr.R;

import java.util.ArrayList;
import java.util.Random;

public class HouseAdData {
    /**
     * Resource IDs rather than values: Icon is a drawable, the next three are string resources.
     */
    public int Icon;
    public int AppName;
    public int AppDescription;
    public int AppID;
    /**
     * Position-based, so an ID means the same entry only while the language check gives the same
     * result.
     */
    public int ID;

    private static HouseAdData[] Init(){
        ArrayList<HouseAdData> ads = new ArrayList<>();
        int idCounter = 0;
        String[] acceptedLanguages = new String[]{
                "en",
                "ru",
                "es",
                "de",
                "fr"
        };
        // Only for these languages is the second entry added, which shifts the IDs of later
        // entries: with it the last entry has ID 3, without it ID 2.
        boolean isOneOfSelectedLanguages = PromotedApps.CheckIfCurrentLanguageIsAccepted(acceptedLanguages);

        HouseAdData ha = new HouseAdData();
        ha.Icon = R.drawable.ic_eye_exercises;
        ha.AppName = R.string.eye_exercises_app_name;
        ha.AppDescription = R.string.eye_exercises_app_description;
        ha.AppID = R.string.eye_exercises_app_id;
        ha.ID = idCounter;
        ads.add(ha);
        idCounter += 1;

        if(isOneOfSelectedLanguages) {
            ha = new HouseAdData();
            ha.Icon = R.drawable.ic_kings_square;
            ha.AppName = R.string.kings_square_app_name;
            ha.AppDescription = R.string.kings_square_app_description;
            ha.AppID = R.string.kings_square_id;
            ha.ID = idCounter;
            ads.add(ha);
            idCounter += 1;
        }

        ha = new HouseAdData();
        ha.Icon = R.drawable.ad_icon_pro_version;
        ha.AppName = R.string.eye_exercises_app_name;
        ha.AppDescription = R.string.eye_exercises_app_description;
        ha.AppID = R.string.eye_exercises_app_id;
        ha.ID = idCounter;
        ads.add(ha);
        idCounter += 1;

        ha = new HouseAdData();
        ha.Icon = R.drawable.pro_vesrion_icon;
        ha.AppName = R.string.pro_app_name;
        ha.AppDescription = R.string.pro_app_description;
        ha.AppID = R.string.ProVersionAppId;
        ha.ID = idCounter;
        ads.add(ha);
        idCounter += 1;


        return ads.toArray(new HouseAdData[ads.size()]);
    }

    public static HouseAdData GetRandomAdvert(Random rnd){
        HouseAdData[] ads =  Init();
        // The bound is the entry count, so each entry is equally likely.
        int rndIndex = rnd.nextInt(ads.length);
        return ads[rndIndex];
    }

    public static HouseAdData GetAdvertByID(int id){
        HouseAdData[] ads =  Init();

        for(HouseAdData ad : ads)
            if(ad.ID == id)
                return ad;

        // Null when no entry has that ID, for example 3 when only three entries exist.
        return null;
    }
}
