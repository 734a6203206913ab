package com.installshield.wizard;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the InstallShield wizard API: the beans of a wizard by bean id.
 */
public class WizardTree {

  private final Map<String, WizardBean> beans = new LinkedHashMap<String, WizardBean>();

  public void add(WizardBean bean) {
    beans.put(bean.getBeanId(), bean);
  }

  /** The bean of that id, or null. */
  public WizardBean findWizardBean(String beanId) {
    return beans.get(beanId);
  }
}
