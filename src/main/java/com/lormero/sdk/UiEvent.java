package com.lormero.sdk;

import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One UI event: its type, the view's class and id, and the time; never text that the user typed.
 */
class UiEvent extends JSONObject
{
    static UiEvent of(ViewGroup host, View child, AccessibilityEvent event)
    {
        UiEvent uiEvent = new UiEvent();
        try {
            // The type's constant name, for example "TYPE_VIEW_CLICKED".
            uiEvent.put("Type", AccessibilityEvent.eventTypeToString(event.getEventType()));
            uiEvent.put("Class", child.getClass().getName());
            // View.NO_ID (-1) for a view with no id.
            uiEvent.put("Id", child.getId());
            uiEvent.put("Time", System.currentTimeMillis());
        }
        catch (JSONException e) {
            // put only throws for non-finite numbers, and none is put here.
        }
        return uiEvent;
    }
}
