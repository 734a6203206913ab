package com.installshield.product.service.product;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import com.installshield.wizard.service.ServiceException;

/**
 * Stand-in for the InstallShield product API: the properties of the product being installed.
 * A property is either one of the product itself (installLocation, absoluteInstallLocation,
 * displayName ...) or "beanId.property" of a bean of the product tree, read and written through
 * its getter and setter.  The product URL names the product definition; the stand-in has one
 * product.
 */
public class ProductService {

  private final Map<String, Object> beans = new HashMap<String, Object>();
  private final Map<String, Object> properties = new HashMap<String, Object>();

  /** Adds a bean of the product tree under its bean id. */
  public void putProductBean(String beanId, Object bean) {
    beans.put(beanId, bean);
  }

  public Object getProductBeanProperty(String productURL, String beanId, String property) {
    String[] target = target(beanId, property);
    if (target[0] != null) {
      Object bean = beans.get(target[0]);
      if (bean == null) {
        return null;
      }
      try {
        PropertyDescriptor descriptor = descriptor(bean, target[1]);
        return descriptor == null || descriptor.getReadMethod() == null ? null : descriptor.getReadMethod().invoke(bean);
      } catch (Exception e) {
        return null;
      }
    }
    if (target[1].equals("absoluteInstallLocation")) {
      Object location = properties.get("installLocation");
      return location == null ? null : new File(location.toString()).getAbsolutePath();
    }
    return properties.get(target[1]);
  }

  public void setProductBeanProperty(String productURL, String beanId, String property, Object value)
      throws ServiceException {
    String[] target = target(beanId, property);
    if (target[0] == null) {
      properties.put(target[1], value);
      return;
    }
    Object bean = beans.get(target[0]);
    if (bean == null) {
      throw new ServiceException("no product bean " + target[0]);
    }
    try {
      PropertyDescriptor descriptor = descriptor(bean, target[1]);
      if (descriptor == null || descriptor.getWriteMethod() == null) {
        throw new ServiceException("no property " + property + " to write");
      }
      descriptor.getWriteMethod().invoke(bean, value);
    } catch (ServiceException e) {
      throw e;
    } catch (Exception e) {
      throw new ServiceException("cannot set " + property, e);
    }
  }

  /** The bean id (null for the product) and the property name. */
  private static String[] target(String beanId, String property) {
    if (beanId == null && property.indexOf('.') > 0) {
      return new String[] { property.substring(0, property.indexOf('.')), property.substring(property.indexOf('.') + 1) };
    }
    return new String[] { beanId, property };
  }

  private static PropertyDescriptor descriptor(Object bean, String name) throws Exception {
    BeanInfo info = Introspector.getBeanInfo(bean.getClass());
    for (PropertyDescriptor descriptor : info.getPropertyDescriptors()) {
      if (descriptor.getName().equals(name)) {
        return descriptor;
      }
    }
    return null;
  }
}
