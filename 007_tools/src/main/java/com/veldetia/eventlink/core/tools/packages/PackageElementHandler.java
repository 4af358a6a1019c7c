package com.veldetia.eventlink.core.tools.packages;

import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.DomOperations;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.packages.PackageElement;
import com.veldetia.eventlink.core.common.packages.PackageException;
import com.veldetia.eventlink.core.common.packages.PackageFile;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * auxiliary class containing conversion methods between different structure types
 */
public class PackageElementHandler {
  /**
   * adds a PackageFile to the list for each doc file related with
   * a data structure of a package
   * The files are retrieved from a DBStruct object
   * @param element the DBStruct object which describes the data structure
   * @param files the list which will store the result
   * @param targetDir the target directory of the package
   */
  protected void setDocs(DBStruct element, List<PackageElement> files, File targetDir) {
    // Doc paths are always built as targetDir/docs, whatever is stored for the file.
    List<DBStruct> filesList = element.getStructs("Docs");
    for(DBStruct file : filesList) {
      files.add(new PackageFile(file.getString("FileName"), null, targetDir.getAbsolutePath() + File.separator + "docs", targetDir.getAbsolutePath(), null, null, null));
    }
  }

  /**
   * adds a PackageFile to the list for each file related with
   * a data structure of a package
   * The files are retrieved from a DBStruct object
   * @param element the DBStruct object which describes the data structure
   * @param files the list which will store the result
   * @param targetDir the target directory of the package
   */
  protected void setFiles(DBStruct element, List<PackageElement> files, File targetDir) {
    List<DBStruct> filesList = element.getStructs("Files");
    for(DBStruct file : filesList) {
      // A stored FilePath of "./" is replaced by a separator, giving targetDir/OS//; any other
      // path is appended as is.
      String realPath = targetDir + File.separator + file.getString("OS") + File.separator +
          (file.getString("FilePath").equals("./")? File.separator : file.getString("FilePath"));
      file.setString("RealPath", realPath);
      file.setString("TargetDir", targetDir.getAbsolutePath());
      PackageFile pfile = new PackageFile(file);
      String editable;
      // Editable "1" maps to "true", any other non-null value to "false"; when absent the
      // PackageFile keeps its own default.
      if ((editable = file.getString("Editable")) != null) {
        pfile.setEditable(editable.equals("1")?"true":"false");
      }
      files.add(pfile);
    }
  }

  /**
   * adds a PackageFile to the list for each doc file related with
   * a data structure
   * @param element the DOM element which describes the data structure
   * @param docs the list which will store the result
   * @param packagePath the local path of the package
   * @throws PackageException if there are duplicated files
   */
  protected void setDocs(Element element, List<PackageElement> docs, String packagePath) throws PackageException {
    //  get docs as a DOM list
    Element docsElement = DomOperations.getElement("docs", element);
    // A missing docs element means no docs, not an error.
    if (docsElement == null) {
      return;
    }
    NodeList docsList = docsElement.getElementsByTagName("file");

    setPackageFiles(docsList, docs, packagePath, "doc");
  }

  /**
   * adds a PackageFile to the list for each file related with
   * a data structure
   * @param element the DOM element which describes the data structure
   * @param files the list which will store the result
   * @param packagePath the local path of the package
   * @throws PackageException if there are duplicated files
   */
  protected void setFiles(Element element, List<PackageElement> files, String packagePath) throws PackageException {
    //  get files as a DOM list
    Element filesElement = DomOperations.getElement("files", element);
    if (filesElement == null) {
      return;
    }
    NodeList filesList = filesElement.getElementsByTagName("file");
    if (filesList == null) {
      return;
    }
    setPackageFiles(filesList, files, packagePath, "file");
  }

  /**
   * Duplicates are decided by PackageFile.equals against everything already in the list, including
   * entries added by earlier calls.
   */
  private void setPackageFiles(NodeList filesList, List<PackageElement> files, String packagePath, String type) throws PackageException {
    //  parse file nodes into PackageFile objects and check the integrity of these objects
    for(int i = 0 ; i < filesList.getLength() ; i++) {
      Element file = (Element) filesList.item(i);
      PackageFile pf = new PackageFile(file, type, packagePath);
      // Equality is checked before adding, so the first of two equal entries is kept and the
      // second aborts the whole load.
      if(files.contains(pf)) {
        throw new PackageException(new ELMessage("SYSTEMTOOLS60020","file",pf.toString()));
      }
      files.add(pf);
    }
  }

  /**
   * Elements compare by their own equals, which for most types here is by name only; two entries
   * with the same name are rejected.
   */
  protected void setPackageElements(Element element, List<PackageElement> pe_array, String listName, String elemTag, int packageElementXXX) throws PackageException {
    Element peListElement = DomOperations.getElement(listName, element);
    if(peListElement != null) {
        NodeList peList = peListElement.getElementsByTagName(elemTag);
        for(int i = 0; i < peList.getLength() ; i++) {
          Element peElement = (Element) peList.item(i);
          PackageElement pe = PackageElementFactory.getPackageElementInstance(packageElementXXX, peElement);
          if(pe_array.contains(pe)) {
            throw new PackageException(new ELMessage("SYSTEMTOOLS60020", elemTag, pe.toString()));
          }
          pe_array.add(pe);
        }
    }
  }

  /**
   * Unlike the DOM variant this skips null results and does no duplicate check.
   */
  protected void setPackageElements(DBStruct dbstruct, List<PackageElement> pe_array, String listName, int packageElementXXX) throws PackageException {
    List<DBStruct> peList = dbstruct.getStructs(listName);
    for(DBStruct peElement : peList) {
      PackageElement pe = PackageElementFactory.getPackageElementInstance(packageElementXXX, peElement);
      if(pe != null) {
        pe_array.add(pe);
      }
    }
  }

  protected void packageElementsToDB(DBStruct dbstruct, List<PackageElement> pe_array, String listName) {
    for(PackageElement pe : pe_array) {
      dbstruct.addStruct(listName, pe.toDB());
    }
  }

  /**
   * The list element is always appended, even when the list is empty, so an empty list still
   * appears as an empty tag.
   */
  protected void setPackageElements(Document doc, Element element, List<PackageElement> pe_array, String listName) {
    Element peListElement = doc.createElement(listName);
    element.appendChild(peListElement);
    for(PackageElement pe : pe_array) {
      Element peElement = pe.toDoc(doc);
      peListElement.appendChild(peElement);
    }
  }

  /**
   * The element is built before the type is known, so an unknown name builds a PackageNodeName
   * that is then thrown away; a later row with the same type replaces an earlier one.
   */
  protected void setPackageSettings(DBStruct dbstruct, Map<Integer, PackageElement> settings) throws PackageException {
    List<DBStruct> settingsList = dbstruct.getStructs("Settings");
    for(DBStruct setting : settingsList) {
      PackageElement pe = PackageElementFactory.getPackageElementInstance(PackageElementFactory.PACKAGE_SETTING, setting);
      Integer settingType = PackageElementFactory.getPackageSettingType(setting);
      if(settingType != null) {
        settings.put(settingType, pe);
      }
    }
  }
}
