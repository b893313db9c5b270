/*
 * Looks up resource ids by name at run time instead of through generated R constants. Each helper
 * fixes the resource type passed to Resources.getIdentifier and searches the package named by the
 * given context. Every helper returns 0 when no resource of that name and type exists, so callers
 * should treat 0 as not found instead of passing it on to a resource call.
 */
package com.valretix.common.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

public final class ResourceUtil {

    /**
     * Throws so the class can only serve as a holder of static helpers.
     */
    private ResourceUtil() {
        throw new UnsupportedOperationException("Can not be instantiated.");
    }

    /**
     * The package comes from the context passed in, so the search always runs against that
     * context's package and not a fixed one.
     */
    public static int getAnimId(Context context, String resourceName){
        return context.getResources().getIdentifier(resourceName,"anim",context.getPackageName());
    }

    /**
     * TargetApi only quiets lint about the API level; it adds no runtime version check, and the
     * same holds for the other annotated helpers.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static int getAnimatorId(Context context, String resourceName){
        return context.getResources().getIdentifier(resourceName,"animator",context.getPackageName());
    }

    /**
     * Returns the id of the array resource itself; reading its items still needs getStringArray or
     * obtainTypedArray with this id.
     */
    public static int getArrayId(Context context, String resourceName){
        return context.getResources().getIdentifier(resourceName,"array",context.getPackageName());
    }


    public static int getAttrId(Context context, String resourceName){
        return context.getResources().getIdentifier(resourceName,"attr",context.getPackageName());
    }

    public static int getBoolId(Context context, String resourceName){
        return context.getResources().getIdentifier(resourceName,"bool",context.getPackageName());
    }

    public static int getColorId(Context context, String resourceName){
        return context.getResources().getIdentifier(resourceName,"color",context.getPackageName());
    }


    public static int getDimenId(Context context, String resourceName){
        return context.getResources().getIdentifier(resourceName,"dimen",context.getPackageName());
    }

    public static int getDrawableId(Context context, String resourceName){
        return context.getResources().getIdentifier(resourceName,"drawable",context.getPackageName());
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static int getFractionId(Context context, String resourceName){
        return context.getResources().getIdentifier(resourceName,"fraction",context.getPackageName());
    }


    /**
     * Finds view ids such as those used with findViewById; a 0 result there matches no view.
     */
    public static int getId(Context context, String resourceName){
        return context.getResources().getIdentifier(resourceName,"id",context.getPackageName());
    }


    public static int getIntegerId(Context context, String resourceName){
        return context.getResources().getIdentifier(resourceName,"integer",context.getPackageName());
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static int getInterpolatorId(Context context, String resourceName){
        return context.getResources().getIdentifier(resourceName,"interpolator",context.getPackageName());
    }

    /**
     * A layout id found here can be passed to LayoutInflater.inflate, where a 0 result fails with
     * Resources.NotFoundException.
     */
    public static int getLayoutId(Context context, String resourceName){
        return context.getResources().getIdentifier(resourceName,"layout",context.getPackageName());
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static int getMenuId(Context context, String resourceName){
        return context.getResources().getIdentifier(resourceName,"menu",context.getPackageName());
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static int getMipmapId(Context context, String resourceName){
        return context.getResources().getIdentifier(resourceName,"mipmap",context.getPackageName());
    }


    public static int getPluralsId(Context context, String resourceName){
        return context.getResources().getIdentifier(resourceName,"plurals",context.getPackageName());
    }


    /**
     * A raw id is what openRawResource takes to stream the file's bytes.
     */
    public static int getRawId(Context context, String resourceName){
        return context.getResources().getIdentifier(resourceName,"raw",context.getPackageName());
    }


    /**
     * A string id found here is read with getString; a 0 result makes that call throw instead of
     * returning text.
     */
    public static int getStringId(Context context, String resourceName){
        return context.getResources().getIdentifier(resourceName,"string",context.getPackageName());
    }


    public static int getStyleId(Context context, String resourceName){
        return context.getResources().getIdentifier(resourceName,"style",context.getPackageName());
    }


    public static int getStyleableId(Context context, String resourceName){
        return context.getResources().getIdentifier(resourceName,"styleable",context.getPackageName());
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getTransitionId(Context context, String resourceName){
        return context.getResources().getIdentifier(resourceName,"transition",context.getPackageName());
    }


    public static int getXmlId(Context context, String resourceName){
        return context.getResources().getIdentifier(resourceName,"xml",context.getPackageName());
    }


}
