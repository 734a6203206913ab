/*
 * Builds a CSS stylesheet for each theme. For each icon CSS class supplied by the ActionManagers
 * that ConfigMaster returns, it sets a background image on li, button and a elements. The nested
 * Cache memoizes stylesheets by theme base. reset clears that memo, so the next request recomputes
 * from the current managers. The modification date comes from ConfigMaster. As a Guice singleton,
 * one cache serves every caller.
 */
package com.cymelia.docushare.shadow.plugins;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.cymelia.docushare.common.concurrent.Computable;
import com.cymelia.docushare.common.concurrent.Memoizer;
import com.cymelia.docushare.shadow.application.config.ConfigMaster;
import com.cymelia.docushare.shadow.application.config.ConfigReset;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@Singleton
public class CSSIcons implements ConfigReset {

    private final Cache cache;
    
    @Inject 
    public CSSIcons(Cache cache) {
        this.cache = cache;
    }
   
    
    /**
     * Computes the stylesheet the first time a themeBase is requested and serves it from the memo
     * afterwards. Returns null if the thread is interrupted during computation.
     */
    public String getCSS(String themeBase) {
        return cache.get(themeBase);
    }
    
    
    @Override
    public void reset() {
        // CSSIcons is registered as a ConfigReset in PluginsModule. Clearing the memo drops the
        // stylesheets of every theme at once.
        cache.reset();
    }

    
    public Date getModificationDate() {
        return cache.getModificationDate();
    }

    static class Cache {

        // Caches the intermediate result for the ConfigMaster, which handles
        // potential refresh.
        private final ConfigMaster configMaster;
        
        @Inject
        Cache (ConfigMaster configMaster) {
            this.configMaster = configMaster;
        }
        
        
        String get(String themeBase) {
            try {
                // Memoizer.compute declares InterruptedException, which is the only checked
                // exception handled here.
                return memo.compute(themeBase);
                
            } catch (InterruptedException e) {
                // Restore the interrupted status since we caught it.
                Thread.currentThread().interrupt();
                
                // Return null.
                return null;
            }
        }
        
        
        void reset() {
            memo.clear();
        }
        
        
        public Date getModificationDate() {
            return configMaster.getModificationDate();
        }

        /**
         * Produces an uncached stylesheet for one theme base by walking the managers in collection
         * order.
         */
        private final Computable<String, String> computer = new Computable<String, String>() {

            @Override
            public String compute(String themeBase) {
                // Need a mechanism to delete old entries.
                // Subscribe to ConfigMaster modified.
                StringBuilder sb = new StringBuilder();
                
                // Track the handled CSS class.
                Set<String> cssClassHandled = new HashSet<String>();

                // Get the ActionManagers.
                Collection<ActionManager> mgrs = configMaster.getManagers(ActionManager.class);
                
                // The first manager to supply a CSS class wins; later entries for the same class
                // are skipped. The order of getManagers therefore decides which icon a shared
                // class gets.
                for (ActionManager curr : mgrs) {
                    // Get the icons by CSS class.
                    Map<String, String> icon = curr.getIcon(themeBase);
                    // A manager that returns no map for this theme adds nothing.
                    if (icon == null)
                        // Could be using a SVG icon - just skip.
                        continue;
                        
                    // Write out the CSS for each.
                    for (Map.Entry<String, String> currIcon : icon.entrySet()) {
                        // If this is the same CSS class as a previous one - skip it.
                        if (!cssClassHandled.contains(currIcon.getKey())) {
                            // For class "act-edit" and icon "/img/edit.png", this writes three
                            // lines: li.act-edit{background-image:url(/img/edit.png);}, then the
                            // same rule for button.act-edit and a.act-edit.
                            appendCSS(sb, currIcon.getKey(), currIcon.getValue());
                            
                            // Add the CSS class being handled.
                            cssClassHandled.add(currIcon.getKey());
                        }
                    }
                }
                
                // Returns an empty string when no manager supplies any icon.
                return sb.toString();
            }
            
            
            // The icon value is inserted into url() as it stands, without quotes or escaping.
            private void appendCSS(StringBuilder sb, String cssClass, String cssIcon) {
                sb.append("li.");
                sb.append(cssClass);
                sb.append("{background-image:url(");
                sb.append(cssIcon);
                sb.append(");}");
                sb.append("\n");
                sb.append("button.");
                sb.append(cssClass);
                sb.append("{background-image:url(");
                sb.append(cssIcon);
                sb.append(");}");
                sb.append("\n");
                sb.append("a.");
                sb.append(cssClass);
                sb.append("{background-image:url(");
                sb.append(cssIcon);
                sb.append(");}");
                sb.append("\n");                
            }
            
        };
        
        /**
         * Must be declared after computer. Field initializers run in order, so declared above it,
         * memo would be built with a null Computable.
         */
        private final Memoizer<String, String> memo = new Memoizer<String, String>(computer);
    }
}
