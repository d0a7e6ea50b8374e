/*
 * Stores, schedules and runs automatic CSV exports of Archie data providers. All configs live in
 * one global config string: configs are joined by "||", and the parts of each config by "|". The
 * first part is the provider key, then one Series part and any number of PropertyResolver parts,
 * each marked by its HEADER prefix. getConfigsOfDay keeps a static cache that setExportConfigs
 * clears, and run looks up a fresh provider instance, sets its annotated properties from the
 * resolvers, runs it as a job and writes its result to a dated CSV file.
 */
package at.wellavo.medelexis.buchhaltung.internal;

import ch.elexis.core.data.activator.CoreHub;
import ch.rgw.tools.TimeTool;
import ch.unibe.iam.scg.archie.annotations.SetProperty;
import ch.unibe.iam.scg.archie.export.CSVWriter;
import ch.unibe.iam.scg.archie.model.AbstractDataProvider;
import ch.unibe.iam.scg.archie.utils.ProviderHelper;

import java.io.File;
import java.lang.reflect.Method;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.TreeMap;

import org.eclipse.core.runtime.Status;
import org.slf4j.LoggerFactory;

// configuration and handling of automatic export configurations
public class AutomaticExportConfig {
	
	private static final String AUTOMATICEXPORT_CONFIG = "at.wellavo.medelexis.buchhaltung/automaticexport/config";
	/**
	 * The provider key and every encoded part must not contain "|", or splitting on "||" and "|"
	 * cuts a config apart.
	 */
	private static final String AUTOMATICEXPORT_CONFIG_SEPARATOR = "||";
	
	/**
	 * Cache shared by getConfigsOfDay and setExportConfigs. null means not loaded yet or out of
	 * date.
	 */
	private static List<AutomaticExportConfig> exportConfigs;
	
	public static List<AutomaticExportConfig> getAllExportConfigs(){
		List<AutomaticExportConfig> ret = new ArrayList<AutomaticExportConfig>();
		String configString = CoreHub.globalCfg.get(AUTOMATICEXPORT_CONFIG, "");
		// Each call rereads and reparses the stored string, and unparsable entries are dropped
		// silently by loadFromString.
		String[] configs = configString.split("\\|\\|");
		for(String config : configs){
			loadFromString(config).ifPresent(automaticConfig -> ret.add(automaticConfig));
		}
		
		// sort by provider names
		ret.sort(new Comparator<AutomaticExportConfig>() {
			@Override
			public int compare(AutomaticExportConfig o1, AutomaticExportConfig o2) {
				return o1.getProviderName().compareTo(o2.getProviderName());
			}
		});
		
		return ret;
	}
	
	private static Optional<AutomaticExportConfig> loadFromString(String config){
		// [0] : provider name
		// further parts : series and property resolvers
		String[] parts = config.split("\\|");
		// A config without a parsable Series part is discarded, even though it has a provider key.
		if(parts.length > 0){
			String providerName = parts[0];
			Optional<Series> seriesOpt = getSeries(parts);
			if(seriesOpt.isPresent()){
				return Optional.of(new AutomaticExportConfig(providerName, seriesOpt.get(), 
						getPropertyResolvers(parts)));
			}
		}
		return Optional.empty();
	}
	
	/**
	 * The provider-name part cannot match here because it carries no HEADER prefix. Resolvers that
	 * fail to parse are skipped individually.
	 */
	private static List<PropertyResolver> getPropertyResolvers(String[] parts){
		List<PropertyResolver> ret = new ArrayList<PropertyResolver>();
		for(String string : parts){
			if(string.startsWith(PropertyResolver.HEADER)){
				string = string.substring(PropertyResolver.HEADER.length());
				PropertyResolver.createFromString(string)
					.ifPresent(pr -> ret.add(pr));
			}
		}
		return ret;
	}
	
	/**
	 * Only the first Series part is used; further ones are ignored.
	 */
	private static Optional<Series> getSeries(String[] parts){
		for(String string : parts){
			if(string.startsWith(Series.HEADER)){
				string = string.substring(Series.HEADER.length());
				return Series.createFromString(string);
			}
		}
		return Optional.empty();
	}
	
	/**
	 * Replaces the whole stored list and flushes it, and drops the configs kept by getConfigsOfDay.
	 * Does nothing while globalCfg is null.
	 */
	public static synchronized void setExportConfigs(List<AutomaticExportConfig> configs){
		if(CoreHub.globalCfg != null){
			StringBuilder sb = new StringBuilder();
			for(AutomaticExportConfig config : configs){
				if(sb.length() > 0){
					sb.append(AUTOMATICEXPORT_CONFIG_SEPARATOR);
				}
				sb.append(storeToString(config));
			}
			CoreHub.globalCfg.set(AUTOMATICEXPORT_CONFIG, sb.toString());
			CoreHub.globalCfg.flush();
			exportConfigs = null;
		}
	}
	
	/**
	 * Produces exactly the layout that loadFromString reads back: key, then "|" plus Series.HEADER
	 * plus the series, then "|" plus PropertyResolver.HEADER plus each resolver.
	 */
	private static String storeToString(AutomaticExportConfig config){
		StringBuilder ret = new StringBuilder();
		ret.append(config.providerName)
				.append("|")
				.append(Series.HEADER)
				.append(Series.storeToString(config.series));
		if(config.propertyResolvers != null && !config.propertyResolvers.isEmpty()){
			for(PropertyResolver propertyResolver : config.propertyResolvers){
				ret.append("|")
					.append(PropertyResolver.HEADER)
					.append(PropertyResolver.storeToString(propertyResolver));
			}
		}
		return ret.toString();
	}
	
	/**
	 * Templates offered for selection; each call returns new instances.
	 */
	public static List<Series> getAllPossibleSeries(){
		List<Series> ret = new ArrayList<Series>();
		ret.add(new Series(Series.Type.MONTHLY, Series.SubType.FIRST_SUNDAY, 0));
		ret.add(new Series(Series.Type.MONTHLY, Series.SubType.DAY_AFTER_START, 0));
		return ret;
	}
	
	/**
	 * One new template for each listed type and subtype pair, each with an empty property name and
	 * 0 as the last argument.
	 */
	public static List<PropertyResolver> getAllPossibleResolvers(){
		List<PropertyResolver> ret = new ArrayList<PropertyResolver>();
		ret.add(new PropertyResolver("", PropertyResolver.Type.MONTH, PropertyResolver.SubType.FIRST_DAY, 0));
		ret.add(new PropertyResolver("", PropertyResolver.Type.MONTH, PropertyResolver.SubType.LAST_DAY, 0));
		ret.add(new PropertyResolver("", PropertyResolver.Type.MONTH, PropertyResolver.SubType.DAY_AFTER_START, 0));
		ret.add(new PropertyResolver("", PropertyResolver.Type.LAST_MONTH, PropertyResolver.SubType.FIRST_DAY, 0));
		ret.add(new PropertyResolver("", PropertyResolver.Type.LAST_MONTH, PropertyResolver.SubType.LAST_DAY, 0));
		ret.add(new PropertyResolver("", PropertyResolver.Type.LAST_MONTH, PropertyResolver.SubType.DAY_AFTER_START, 0));
		ret.add(new PropertyResolver("", PropertyResolver.Type.BOOLEAN, PropertyResolver.SubType.TRUE, 0));
		ret.add(new PropertyResolver("", PropertyResolver.Type.BOOLEAN, PropertyResolver.SubType.FALSE, 0));
		return ret;
	}

	/**
	 * Stored configs are loaded on the first call and kept for later calls, until setExportConfigs
	 * stores new ones. synchronized guards the load.
	 */
	public static synchronized List<AutomaticExportConfig> getConfigsOfDay(LocalDate day){
		// The lazy load happens inside the synchronized method, so concurrent callers share one
		// load.
		if(exportConfigs == null){
			exportConfigs = getAllExportConfigs();
		}
		List<AutomaticExportConfig> ret = new ArrayList<AutomaticExportConfig>();
		
		for(AutomaticExportConfig automaticExportConfig : exportConfigs){
			if(automaticExportConfig.isOnDay(day)){
				ret.add(automaticExportConfig);
			}
		}
		
		return ret;
	}
	
	
	/**
	 * Must equal a key built by ArchieUtil.getAvailableProviders, that is "Category: Name" or just
	 * the name, or run finds no provider.
	 */
	private String providerName;
	private Series series;
	private List<PropertyResolver> propertyResolvers;

	public AutomaticExportConfig(String providerName, Series series, List<PropertyResolver> propertyResolvers){
		this.providerName = providerName;
		this.series = series;
		this.propertyResolvers = propertyResolvers;
	}
	
	private boolean isOnDay(LocalDate day){
		return series.isOnDay(day);
	}

	/**
	 * Exceptions while setting properties, running or writing are logged and not rethrown, so a
	 * failing export does not reach the caller.
	 */
	public void run(){
		LoggerFactory.getLogger(getClass()).info(String.format("Running provider [%s]", providerName));
		Optional<AbstractDataProvider> foundProvider = getProviderByName(providerName);
		foundProvider.ifPresent(provider -> {
			try {
				setProviderProperties(provider);
				// schedule starts the provider as a background job, and join blocks until it
				// finishes, so the result can be checked right afterwards.
				provider.schedule();
				provider.join();
				// The status is compared by identity, so only the shared Status.OK_STATUS instance
				// leads to a CSV being written.
				if(provider.getResult() == Status.OK_STATUS){
					CSVWriter.writeFile(provider, getExportFilename());
				}
			} catch (Exception e) {
				LoggerFactory.getLogger(AutomaticExportConfig.class)
					.error("Error running provider", e);
			}
		});
		
		if(!foundProvider.isPresent()){
			LoggerFactory.getLogger(getClass())
				.warn("Could not run automatic export of provider [" + providerName + "]. Provider not found.");
		}
	}
	
	/**
	 * Example: export dir "/data/exports" and provider key "Finance: Sales" give
	 * "/data/exports/[yyyy-MM-dd]Finance__Sales.csv", with today's ISO date. Without a configured
	 * dir, the writable user dir is used.
	 */
	protected String getExportFilename(){
		String exportDirPath = CoreHub.globalCfg.get("at.wellavo.medelexis.buchhaltung/automaticexport/exportdir", 
				CoreHub.getWritableUserDir().getAbsolutePath());
		exportDirPath = exportDirPath.endsWith(File.separator) ? 
				exportDirPath : exportDirPath + File.separator;
		exportDirPath += "[" + LocalDate.now().toString() + "]";
		// Colons and spaces become underscores, one each, so ": " turns into "__".
		exportDirPath += providerName.replaceAll("[\\: ]", "_");
		exportDirPath += ".csv";
		return exportDirPath;
	}

	/**
	 * Every setter returned by ProviderHelper is set, and a setter without a matching resolver
	 * receives null.
	 */
	private void setProviderProperties(AbstractDataProvider provider) throws Exception {
		ArrayList<Method> propertySetters = ProviderHelper.getSetterMethods(provider, true);
		for (Method method : propertySetters) {
			SetProperty setter = method.getAnnotation(SetProperty.class);
			Object value = resolvePropertyValue(setter.name(), method.getParameterTypes());
			ProviderHelper.setValue(provider, method, value);
		}
	}
	
	/**
	 * The first resolver whose name matches and whose first setter parameter type is handled
	 * decides the value. A matching name with any other parameter type keeps the search going.
	 */
	private Object resolvePropertyValue(String name, Class<?>[] classes) {
		for(PropertyResolver propertyResolver : propertyResolvers){
			if(propertyResolver.getPropertyName().equals(name)){
				if(classes != null && classes.length > 0){
					// Also true for parameters of type Object or CharSequence, because String can
					// be assigned to them; the date is passed as TimeTool text.
					if(classes[0].isAssignableFrom(String.class)){
						return new TimeTool(propertyResolver.resolveDateTime()).toString(0);
					} else if(classes[0].isAssignableFrom(Boolean.class) || classes[0].getName().equals("boolean")){
						return propertyResolver.resolveBoolean();
					}
				}
			}
		}
		return null;
	}
	
	private Optional<AbstractDataProvider> getProviderByName(String providerName){
		TreeMap<String, AbstractDataProvider> providers = ArchieUtil.getAvailableProviders();
		return Optional.ofNullable(providers.get(providerName));
	}

	public String getProviderName() {
		return providerName;
	}

	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}

	public Series getSeries() {
		return series;
	}

	public void setSeries(Series series) {
		this.series = series;
	}

	public List<PropertyResolver> getPropertyResolvers() {
		return propertyResolvers;
	}

	public void setPropertyResolvers(List<PropertyResolver> propertyResolvers) {
		this.propertyResolvers = propertyResolvers;
	}
	
	/**
	 * hashCode and equals use only the provider key and the series, so two configs differing only
	 * in their resolvers count as equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((providerName == null) ? 0 : providerName.hashCode());
		result = prime * result + ((series == null) ? 0 : series.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AutomaticExportConfig other = (AutomaticExportConfig) obj;
		if (providerName == null) {
			if (other.providerName != null)
				return false;
		} else if (!providerName.equals(other.providerName))
			return false;
		if (series == null) {
			if (other.series != null)
				return false;
		} else if (!series.equals(other.series))
			return false;
		return true;
	}

}
